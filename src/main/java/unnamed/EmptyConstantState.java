/*
 * Constant state whose every new drawable is EmptyDrawable.INSTANCE, reporting no changing
 * configurations.
 */
package unnamed;

import android.graphics.drawable.Drawable;

final class EmptyConstantState extends Drawable.ConstantState {
    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        return EmptyDrawable.INSTANCE;
    }
}
