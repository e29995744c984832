/*
 * Stand-in for FileDrop, the drag-and-drop helper of the net.iharder.dnd package, which no package
 * registry serves. Written from its one caller: it makes a component take a drop of files and hands
 * them to a listener. Nothing else of the original is here.
 */
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileDrop {

    public interface Listener {
        void filesDropped(File[] files);
    }

    public FileDrop(final Component c, final Listener listener) {
        new DropTarget(c, new DropTargetAdapter() {
            @Override
            public void drop(final DropTargetDropEvent evt) {
                if (!evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    evt.rejectDrop();
                    return;
                }
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    final List files = (List) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped((File[]) files.toArray(new File[files.size()]));
                    evt.dropComplete(true);
                } catch (final UnsupportedFlavorException | IOException ex) {
                    evt.dropComplete(false);
                }
            }
        });
    }
}
