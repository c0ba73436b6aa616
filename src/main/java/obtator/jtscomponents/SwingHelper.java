/*
 * Static Swing helpers that share no state: finding a component's layer in its outermost layered
 * pane, draining queued events while on the event dispatch thread, and finding a frame by type.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public final class SwingHelper {
   private SwingHelper() {
      // Utility class - inherence is prohibited
   }
   
   /**
    * Climbs the parent chain and stops at the JLayeredPane with no JLayeredPane above it, keeping
    * comp as that pane's direct child and returning that child's layer. With no layered pane in
    * the chain, the result is FRAME_CONTENT_LAYER.
    */
   public static int getLayer2(Component comp) {
      Container parent;
      Container p = comp.getParent();
      while (p != null) {
         if (p instanceof JLayeredPane) {
            parent = SwingUtilities.getAncestorOfClass(JLayeredPane.class, p);
            if (parent == null) {
               break;
            }
         }
         comp = p;
         p = comp.getParent();
      }
      if (p == null) {
         return JLayeredPane.FRAME_CONTENT_LAYER;
      }
      return ((JLayeredPane) p).getLayer(comp);
   }

   /**
    * Off the event dispatch thread this does nothing. On it, reflection reaches the thread's
    * private queue and dispatches events one at a time until peekEvent finds none, including
    * events posted meanwhile; failures inside a dispatched event arrive wrapped in
    * InvocationTargetException by Method.invoke.
    */
   public static void pumpEvents() throws Exception {
      try {
         if (!SwingUtilities.isEventDispatchThread()) {
            return;
         }

         Class edt = Class.forName("java.awt.EventDispatchThread");
         Field theQueueField = edt.getDeclaredField("theQueue");
         theQueueField.setAccessible(true);
         EventQueue theQueue = (EventQueue) theQueueField.get(Thread.currentThread());

         Method pumpOneEventForFilters = edt.getDeclaredMethod("pumpOneEventForFilters", int.class);
         pumpOneEventForFilters.setAccessible(true);
         while (true) {
            if (theQueue.peekEvent() == null) {
               break;
            }
            pumpOneEventForFilters.invoke(Thread.currentThread(), -1);
         };
      } catch (Exception e) {
         throw toException(e);
      }
   }
   
   /**
    * Returns the first open frame of the given type, or null if there is none.
    */
   public static <T> T findFrame(Class<T> cls) {
      Frame[] frames = Frame.getFrames();
      if (frames == null) {
         return null;
      }
      for (Frame frame : frames) {
         // Matches subclasses of cls too, in the order Frame.getFrames gives.
         if (cls.isAssignableFrom(frame.getClass())) {
            return cls.cast(frame);
         }
      }      
      return null;
   }
   
   /**
    * Returns its argument unchanged, so pumpEvents rethrows exactly what it caught.
    */
   private static Exception toException(Exception e) {
      return e;
   }
}
