// Stand-in for MagicIndicator's BezierPagerIndicator (net.lucode.hackware.magicindicator): a dot
// under the selected title, in the first colour given.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class BezierPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View title;

    public BezierPagerIndicator(Context context) {
        super(context);
    }

    public void setColors(int... colors) {
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onTitleSelected(View title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (title != null) {
            float radius = getHeight() / 12f;
            canvas.drawCircle((title.getLeft() + title.getRight()) / 2f, getHeight() - 2 * radius, radius, paint);
        }
    }
}
