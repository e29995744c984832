/*
 * Orders songs by the column fixed at construction: 0 path, 1 title, 2 artist and 3 album compare
 * as case-insensitive text, while 4 compares lengths in seconds numerically.
 */
package playlist;

import java.util.Comparator;

public class SongComparator implements Comparator<Song>{
   private int col;
   
   public SongComparator(int colum){
      // Writes the column number to standard output with no newline.
      System.out.print(colum);
      col = colum;
   }
   
   @Override
   public int compare(Song o1, Song o2) {
      String s1="";
      String s2="";
      // Songs with an empty path sort before all others and equal each other.
      if(o1.getPath().equals("") || o2.getPath().equals(""))
         return o1.getPath().compareTo(o2.getPath());
      
      switch(col){
         case 0:     s1 = o1.getPath();
                     s2 = o2.getPath();
                     break;
         case 1:     s1 = o1.getTitle();
                     s2 = o2.getTitle();
                     break;
         case 2:     s1 = o1.getArtist();
                     s2 = o2.getArtist();
                     break;
         case 3:     s1 = o1.getAlbum();
                     s2 = o2.getAlbum();
                     break;
         // Returns the sign directly, so equal lengths give 0 and no subtraction is needed.
         case 4:     if(o1.getSeconds() > o2.getSeconds())
                        return 1;
                     else if(o1.getSeconds() < o2.getSeconds())
                        return -1;
                     else if(o1.getSeconds() == o2.getSeconds())
                        return 0;
      }
               
         // For a column outside 0 to 4, s1 and s2 stay empty, so every pair with non-empty paths
         // compares equal.
         return s1.compareToIgnoreCase(s2);
   }
	
}
