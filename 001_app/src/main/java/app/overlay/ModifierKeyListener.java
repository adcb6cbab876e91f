/*
 * Key listener that, while installed on the canvas key target, replays the last mouse drag or move
 * when a key press or release changes whether a modifier in the canvas mask is held. On release it
 * also fires the canvas action when the released key equals a nonzero trigger key. It removes
 * itself once the canvas is no longer armed.
 */
package app.overlay;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class ModifierKeyListener
   implements KeyListener
{
   ModifierKeyListener( InputViewHandler c)
   {
      canvas=c;
   }

   public void keyTyped( KeyEvent e)
   {}

   public void keyPressed( KeyEvent e)
   {
      replayPendingMouse( e);
   }

   public void keyReleased( KeyEvent e)
   {
      replayPendingMouse( e);

      // The nonzero check keeps a key whose code is 0 from matching an unset trigger key.
      if( !InputViewHandler.isBusy( canvas) && InputViewHandler.isArmed( canvas)
         && InputViewHandler.getTriggerKey( canvas)!=0
         && e.getKeyCode()==InputViewHandler.getTriggerKey( canvas))
      {
         canvas.triggerAction();
      }
      
      // Runs after the trigger check; it both removes this listener and clears the canvas
      // reference to it.
      if( !InputViewHandler.isArmed( canvas))
      {
         canvas.keyTarget.removeKeyListener( this);
         InputViewHandler.setKeyHandler( canvas, null);
      }
   }
   
   private void replayPendingMouse( KeyEvent e)
   {
      if( canvas.isActive())
      {
         /* Replay the last mouse event when the modifier state changed.
          */
         boolean b=(e.getModifiers() & canvas.getModifierMask())!=0;

         // Replay needs both a stored move and a stored drag, and happens only when the held state
         // differs from wasModifierHeld.
         if( b!=InputViewHandler.wasModifierHeld( canvas) && canvas.moveEvent!=null &&
            canvas.dragEvent!=null)
         {
            /* Replay the drag if it is newer than the last move.
             */
            if( canvas.moveEvent.getWhen() < canvas.dragEvent.getWhen())
            {
               // nothing is replayed if a press followed the drag
               if( canvas.pressEvent!=null &&
                  canvas.pressEvent.getWhen() >= canvas.dragEvent.getWhen())
               {
                  return;
               }
               // The copy keeps the drag's component, id and position, but takes a timestamp one
               // past the original and the key event's current extended modifiers, with click
               // count 0 and no popup trigger.
               canvas.mouseDragged(
                  new MouseEvent( canvas.dragEvent.getComponent(),
                     canvas.dragEvent.getID(), canvas.dragEvent.getWhen()+1,
                     e.getModifiersEx(),
                     canvas.dragEvent.getX(), canvas.dragEvent.getY(), 0, false));
               return;
            }
            // Replay the move unless a later press happened.
            if( canvas.pressEvent==null ||
               canvas.pressEvent.getWhen() < canvas.moveEvent.getWhen())
            {
               canvas.mouseMoved(
                  new MouseEvent( canvas.moveEvent.getComponent(),
                     canvas.moveEvent.getID(),
                     canvas.moveEvent.getWhen()+1, e.getModifiersEx(),
                     canvas.moveEvent.getX(), canvas.moveEvent.getY(), 0, false));
            }
         }
      }
   }
   
   private final InputViewHandler canvas;
}
