// Stand-in for SpongePowered Mixin's CallbackInfoReturnable.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name) {
        super(name);
    }

    public CallbackInfoReturnable(String name, R returnValue) {
        super(name);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    /**
     * Only stores; Mixin's version also cancels the callback.
     */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
    }
}
