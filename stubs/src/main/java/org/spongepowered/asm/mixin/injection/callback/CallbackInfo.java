// Stand-in for SpongePowered Mixin's CallbackInfo.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private boolean cancelled;

    public CallbackInfo() {
        this(null);
    }

    public CallbackInfo(String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    /**
     * Unlike Mixin, this never refuses a non-cancellable callback.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
