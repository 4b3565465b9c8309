package com.pspdfkit.framework;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches the gestures detected by a {@link GestureRecognizer} to the gesture handlers
 * registered for each kind of gesture.
 * <p>
 * On every down event the registered handlers are asked which gestures they accept.
 * Taps and double taps go to the accepting handlers in turn until one of them consumes the event.
 * <p>
 * When a long press is consumed by one handler, all other long press handlers are cancelled.
 * <p>
 * Scroll handlers that decline a scroll event are dropped. Once a handler accepts a scroll,
 * it becomes the only remaining scroll handler.
 */
public final class GestureManager
{
    /**
     * The gesture detector that feeds this manager.
     */
    public GestureRecognizer gestureDetector;

    /**
     * The registered gesture handlers per gesture type.
     */
    Map<GestureType, HandlerGroup> handlersByType;

    /**
     * The handlers that accepted each gesture type on the last down event.
     */
    Map<GestureType, List<GestureHandler>> activeHandlersByType;

    /**
     * The flattened cache of all gesture handlers.
     */
    final Set<GestureHandler> activeHandlers = new HashSet<>();


    /**
     * Long press and double tap detection are switched on for the recognizer.
     */
    public GestureManager(Context context) {
        gestureDetector = new GestureRecognizer(context, new GestureDispatcher(), (byte) 0);
        gestureDetector.longPressEnabled = true;
        gestureDetector.doubleTapEnabled = true;
        handlersByType = new HashMap<>();
        activeHandlersByType = new HashMap<>();
        // Every type gets a list up front, so the dispatch callbacks never look up a missing list.
        for (GestureType type : GestureType.values()) {
            activeHandlersByType.put(type, new ArrayList<GestureHandler>());
        }
    }

    /**
     * Sets the current set of gesture handlers for a particular gesture type.
     */
    public final void setHandlers(GestureType gesture, GestureHandler... handlers) {
        // Replaces the group for this type only. activeHandlers is rebuilt from all groups.
        // Because it is a set, a handler registered for several types gets the shared callbacks
        // once.
        HandlerGroup handlerGroup = new HandlerGroup.ArrayHandlerGroup(handlers);
        handlersByType.put(gesture, handlerGroup);
        activeHandlers.clear();
        for (HandlerGroup hg : handlersByType.values()) {
            activeHandlers.addAll(hg.getHandlers());
        }
    }

    final class GestureDispatcher extends GestureRecognizer.SimpleGestureListener {

        @Override
        public void onPressShown(MotionEvent e) {
            for (GestureHandler handler : activeHandlers) {
                handler.onShowPress(e);
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            // Every release cancels all handlers, whether or not they took part in the gesture.
            for (GestureHandler handler : activeHandlers) {
                handler.onCancel(e);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {

            // give everyone a chance to catch up
            for (GestureHandler handler : activeHandlers) {
                handler.onTouchDown(e);
            }

            boolean anythingok = false;

            // figure out who wants which gestures
            for (GestureType type : handlersByType.keySet()) {
                List<GestureHandler> byList = activeHandlersByType.get(type);
                byList.clear();
                for (GestureHandler handler : handlersByType.get(type).getHandlers()) {
                    if (handler.acceptsGesture(type, e)) {
                        byList.add(handler);
                        anythingok = true;
                    }
                }
            }

            // True when at least one handler accepted at least one gesture type.
            return anythingok;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            boolean success = false;
            // Handlers are asked in registration order, and the first one returning true wins. The
            // list is cleared afterwards, so a further tap needs a new down event.
            for (GestureHandler handler : activeHandlersByType.get(GestureType.Tap)) {
                success = handler.onSingleTap(e);
                if (success) {
                    break;
                }
            }

            activeHandlersByType.get(GestureType.Tap).clear();
            return success;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            boolean success = false;

            for (GestureHandler handler : activeHandlersByType.get(GestureType.DoubleTap)) {
                success = handler.onDoubleTap(e);
                if (success) {
                    break;
                }
            }

            activeHandlersByType.get(GestureType.DoubleTap).clear();
            return success;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // The size is read once. The handler that consumes the long press gets no cancel.
            // Every other accepting handler is cancelled, including earlier ones that declined.
            int handlerCount = activeHandlersByType.get(GestureType.LongPress).size();
            for (int i = 0; i < handlerCount; ++i) {
                if (activeHandlersByType.get(GestureType.LongPress).get(i).onLongPress(e)) {
                    for (int j = 0; j < handlerCount; ++j) {
                        if (j != i) {
                            activeHandlersByType.get(GestureType.LongPress).get(j).onCancel(e);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            List<GestureHandler> scrollHandlers = activeHandlersByType.get(GestureType.Scroll);
            Iterator<GestureHandler> it = scrollHandlers.iterator();
            while (it.hasNext()) {
                GestureHandler handler = it.next();
                // A handler that declines is dropped for the rest of this gesture.
                if (!handler.onScroll(e1, e2, distanceX, distanceY)) {
                    it.remove();
                    continue;
                }

                // The first accepting handler becomes the only scroll handler until the next down
                // event.
                if (scrollHandlers.size() > 1) {
                    scrollHandlers.clear();
                    scrollHandlers.add(handler);
                }
                return true;
            }

            return false;
        }
    }
}
