package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

/**
 * A group of gesture handlers.
 * Hides the representation from its users.
 */
public interface HandlerGroup {

    List<GestureHandler> getHandlers();

    /**
     * A group backed by a fixed array of handlers.
     */
    final class ArrayHandlerGroup implements HandlerGroup {

        private final List<GestureHandler> handlers;

        public ArrayHandlerGroup(GestureHandler... handlers) {
            // Arrays.asList wraps the varargs array without copying. Order is kept, and the list
            // cannot grow or shrink.
            this.handlers = Arrays.asList(handlers);
        }

        @Override
        public List<GestureHandler> getHandlers() {
            return handlers;
        }
    }
}
