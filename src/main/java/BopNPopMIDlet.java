/*
 * Starts the game by creating one GameScreen and showing it on the first start; later starts,
 * pauses and destroys go to that canvas as showNotify, hideNotify and requestExit(3).
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BopNPopMIDlet extends MIDlet {
   private BaseCanvas canvas;

   public void startApp() {
      if( canvas == null ) {
         canvas = new GameScreen( this );
         Display.getDisplay( this ).setCurrent( canvas );
      } else {
         canvas.showNotify();
      }
   }

   public void destroyApp( boolean unconditional ) {
      canvas.requestExit( 3 );
   }

   public void pauseApp() {
      canvas.hideNotify();
   }

   public void disposeHook() {
   }
}
