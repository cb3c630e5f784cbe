/*
 * Declares the app's statistics events as interface methods, called through St.send or St.defer.
 * The top-level name="" ends naming here without adding a part, and Flurry is the sender for every
 * nested interface. An event name is the nested interface's simple name joined with the method
 * name: Snap.sentContact(3) logs "Snap_sentContact" with count=3.
 */
package ru.pelraro.woof.statistics;

@Stat(name="", senders={Flurry.class})
public abstract interface Statistics
{
  // An empty name drops this interface's part, so shareTo is logged as "shareTo" alone.
  @Stat(name="")
  public static abstract interface Default
  {
    public abstract void shareTo(@Param("PackageName") String paramString);
  }
  
  public static abstract interface Camera
  {
    public abstract void maskUse(@Param("Name") String paramString, @Param("BySwipe") boolean paramBoolean);
  }
  
  public static abstract interface Chat
  {
    /**
     * Called through St.send, methods that return DeferredStat send at once and hand back an
     * object whose send only reports an error.
     */
    public abstract DeferredStat cameraLongtap();
    
    public abstract void cameraTap();
    
    public abstract DeferredStat cameraTapSent();
    
    public abstract DeferredStat sentPts();
    
    public abstract DeferredStat sentPtt();
  }
  
  public static abstract interface Recent
  {
    public abstract DeferredStat sentPts();
    
    public abstract DeferredStat sentPtt();
  }
  
  public static abstract interface Registration
  {
    public abstract void enterCode();
    
    public abstract void enterPhone();
    
    public abstract void name();
    
    public abstract void start();
  }
  
  public static abstract interface Screen
  {
    public abstract void camera();
    
    public abstract void chat();
    
    public abstract void chatGallery();
    
    public abstract void fullGallery();
    
    public abstract void myProfile();
    
    public abstract void recent();
    
    public abstract void search();
    
    public abstract void showcase();
    
    public abstract void snap();
    
    public abstract void telechat();
    
    public abstract void unknownContacts();
    
    public abstract void yourProfile();
  }
  
  public static abstract interface Snap
  {
    public abstract void sentBoth();
    
    public abstract void sentContact(@Param("count") int paramInt);
    
    public abstract void sentStory();
  }
}
