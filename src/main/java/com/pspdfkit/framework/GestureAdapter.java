/*
 * Provides a gesture handler base with no-op callbacks. Its final acceptsGesture routes each
 * gesture type to a matching prepare method, so subclasses override only the prepare and on
 * methods they need. GestureHandlerList composes children: touch down, show press and cancel go to
 * every child. For each other gesture, the prepare step fills a per-type candidate list, and the
 * matching on call tries the candidates in order until one returns true. The prepare call for a
 * gesture must therefore come before its on call.
 */
package com.pspdfkit.framework;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides trivial implementations for all handler methods, and dispatching behaviour
 * to more specific gesture recognizer methods.
 */
public abstract class GestureAdapter implements GestureHandler {
    @Override
    public void onTouchDown(MotionEvent e) {
    }

    @Override
    public final boolean acceptsGesture(GestureType gesture, MotionEvent e) {

        boolean result;

        // Example: acceptsGesture(Scroll, e) calls prepareScroll(e). All four GestureType values
        // have a case, so the default branch, which logs and declines, is reached only by a value
        // without one.
        switch (gesture) {
            case Tap:
                result = prepareTap(e);
                break;
            case DoubleTap:
                result = prepareDoubleTap(e);
                break;
            case LongPress:
                // Long press preparation takes no event; GestureHandlerList passes null as the
                // event when it asks its children.
                result = prepareLongPress();
                break;
            case Scroll:
                result = prepareScroll(e);
                break;
            default:
                PDFLog.logError(1, "PSPDFKit.Gestures", "Encountered unhandled gesture.");
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    /**
     * Every default declines. A dispatcher that honours acceptsGesture, such as GestureManager,
     * sends a gesture's on call to a subclass only after that subclass overrides the matching
     * prepare method to return true.
     */
    public boolean prepareTap(MotionEvent ev) {
        return false;
    }

    public boolean prepareDoubleTap(MotionEvent ev) {
        return false;
    }

    public boolean prepareLongPress() {
        return false;
    }

    public boolean prepareScroll(MotionEvent ev) {
        return false;
    }


    /**
     * Gesture handler that forwards every gesture to the handlers of its list.
     */
    public final static class GestureHandlerList extends GestureAdapter {

        private final List<GestureHandler> handlers;
        /**
         * These four candidate lists carry state from a prepare call to the matching on call, so
         * two gestures of the same type must not overlap on one list instance.
         */
        private final List<GestureHandler> tapHandlers;
        private final List<GestureHandler> doubleTapHandlers;
        private final List<GestureHandler> longPressHandlers;
        private final List<GestureHandler> scrollHandlers;

        /**
         * Creates a new handler group.
         * Note that the group does NOT take responsibility for copying the list.
         */
        public GestureHandlerList(List<GestureHandler> handlers) {
            this.handlers = handlers;
            // Each candidate list is pre-sized to the child count, since candidates are always a
            // subset of the children.
            this.tapHandlers = new ArrayList<>(handlers.size());
            this.doubleTapHandlers = new ArrayList<>(handlers.size());
            this.longPressHandlers = new ArrayList<>(handlers.size());
            this.scrollHandlers = new ArrayList<>(handlers.size());
        }

        @Override
        public void onTouchDown(MotionEvent ev) {
            for (GestureHandler handler : handlers) {
                handler.onTouchDown(ev);
            }
        }

        @Override
        public void onShowPress(MotionEvent ev) {
            for (GestureHandler handler : handlers) {
                handler.onShowPress(ev);
            }
        }

        @Override
        public void onCancel(MotionEvent ev) {
            for (GestureHandler handler : handlers) {
                handler.onCancel(ev);
            }
        }

        @Override
        public boolean prepareTap(MotionEvent ev) {
            // Every child is taken as a candidate without calling its acceptsGesture, so this
            // accepts whenever the list is non-empty. AnnotationLayer's handler has no prepareTap.
            tapHandlers.clear();
            for (GestureHandler handler : handlers) {
                tapHandlers.add(handler);
            }
            return !tapHandlers.isEmpty();
        }

        @Override
        public boolean onSingleTap(MotionEvent ev) {
            // Example: with candidates A, B and C, where B returns true, A and B are called and C
            // is not. The list is then cleared, so a later tap with no fresh prepareTap finds no
            // candidates.
            boolean success = false;
            for (GestureHandler handler : tapHandlers) {
                success = handler.onSingleTap(ev);
                if (success) {
                    break;
                }
            }
            tapHandlers.clear();
            return success;
        }

        @Override
        public boolean prepareDoubleTap(MotionEvent ev) {
            doubleTapHandlers.clear();
            for (GestureHandler handler : handlers) {
                // Unlike taps, double-tap children are filtered through their own acceptsGesture,
                // which for GestureAdapter children calls their prepareDoubleTap.
                if (handler.acceptsGesture(GestureType.DoubleTap, ev)) {
                    doubleTapHandlers.add(handler);
                }
            }
            return !doubleTapHandlers.isEmpty();
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            boolean success = false;
            for (GestureHandler handler : doubleTapHandlers) {
                success = handler.onDoubleTap(ev);
                if (success) {
                    break;
                }
            }
            doubleTapHandlers.clear();
            return success;
        }

        @Override
        public boolean prepareLongPress() {
            longPressHandlers.clear();
            for (GestureHandler handler : handlers) {
                // The event is null here because prepareLongPress has none to pass on.
                if (handler.acceptsGesture(GestureType.LongPress, null)) {
                    longPressHandlers.add(handler);
                }
            }
            return !longPressHandlers.isEmpty();
        }

        @Override
        public boolean onLongPress(MotionEvent ev) {
            boolean success = false;
            // Unlike GestureManager, this does not cancel the other candidates when one consumes
            // the long press.
            for (GestureHandler handler : longPressHandlers) {
                success = handler.onLongPress(ev);
                if (success) {
                    break;
                }
            }
            longPressHandlers.clear();
            return success;
        }

        @Override
        public boolean prepareScroll(MotionEvent firstDown) {
            scrollHandlers.clear();
            for (GestureHandler handler : handlers) {
                if (handler.acceptsGesture(GestureType.Scroll, firstDown)) {
                    scrollHandlers.add(handler);
                }
            }
            return !scrollHandlers.isEmpty();
        }

        @Override
        public boolean onScroll(MotionEvent ev, MotionEvent moveFrom, float dx, float dy) {
            // The candidate list shrinks as events arrive. Example: with candidates A, B and C, A
            // returns false and is removed, then B returns true and becomes the only candidate,
            // and C is never asked. If every candidate declines, the list empties and later scroll
            // events return false until prepareScroll runs again.
            Iterator<GestureHandler> it = scrollHandlers.iterator();
            while (it.hasNext()) {
                GestureHandler handler = it.next();
                if (handler.onScroll(ev, moveFrom, dx, dy)) {
                    scrollHandlers.clear();
                    scrollHandlers.add(handler);
                    return true;
                } else {
                    it.remove();
                }
            }

            return false;
        }
    }
}
