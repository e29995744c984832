/*
 * Holds one song's path, title, artist, album, length in seconds and an in-game flag, and keeps a
 * zero-padded mm:ss string in step with the length. Both constructors pass values through the
 * setters, so the album rule and time formatting apply at construction too.
 */
package playlist;

public class Song {
   private String songPath, songTitle, songArtist, songAlbum;
   private boolean inGame;
   private String formatedTime;
   private int songSeconds;
   
   public Song(String mp3path, String mp3title, String mp3artist, String mp3album, int mp3seconds){
      // Fields are reset first so that an album of "ingame", which setAlbum does not store, leaves
      // the album as "" rather than null.
      songPath = "";songTitle="";songArtist="";songAlbum="";inGame=false;formatedTime="";songSeconds=0;
      setPath(mp3path);
      setTitle(mp3title);
      setArtist(mp3artist);
      setAlbum(mp3album);
      setSeconds(mp3seconds);
   }
   
   public Song(String mp3path, String mp3title, String mp3artist, String mp3album, int mp3seconds,boolean ingame){
      songPath = "";songTitle="";songArtist="";songAlbum="";inGame=false;formatedTime="";songSeconds=0;
      setPath(mp3path);
      setTitle(mp3title);
      setArtist(mp3artist);
      setAlbum(mp3album);
      setSeconds(mp3seconds);
      // Assigned after setAlbum, so the explicit flag wins: album "ingame" with ingame false ends
      // up false.
      inGame = ingame;
   }
   public String getAlbum() {
      return songAlbum;
   }
   public void setAlbum(String mp3Album) {
      // A case-insensitive "ingame" album only sets the flag and keeps the previous album value; a
      // null argument throws NullPointerException.
      if(mp3Album.equalsIgnoreCase("ingame")){
         inGame = true;
         return;
      }
      songAlbum = mp3Album;
   }
   public String getArtist() {
      return songArtist;
   }
   public void setArtist(String mp3Artist) {
      songArtist = mp3Artist;
   }
   public String getPath() {
      return songPath;
   }
   public void setPath(String mp3Path) {
      songPath = mp3Path;
   }
   public int getSeconds() {
      return songSeconds;
   }
   
   public String getFormatedTime(){
      return formatedTime;
   }

   public  void setSeconds(int mp3Seconds) {
      songSeconds = mp3Seconds;
      // Minutes and seconds are each padded to two digits, e.g. 125 gives "02:05" and 600 gives
      // "10:00"; minutes are not capped, so 6000 gives "100:00".
      int min = songSeconds/60;
      int sec = songSeconds%60;
      String minutes;
      if(min>9)
         minutes = min+"";
      else
         minutes = "0"+min; 
      if(sec > 9)
         formatedTime = minutes+":"+sec;
      else
         formatedTime = minutes+":0"+sec;
   }
   public String getTitle() {
      return songTitle;
   }
   public void setTitle(String mp3Title) {
      songTitle = mp3Title;
   }
   
   public void setInGame(boolean inGame){
      this.inGame = inGame;
   }

   public boolean getInGame(){
      return inGame;
   }
}
