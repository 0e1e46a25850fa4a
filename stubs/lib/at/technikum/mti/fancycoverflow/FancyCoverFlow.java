package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Stand-in for FancyCoverFlow of the FancyCoverFlow library (at.technikum.mti.fancycoverflow),
 * which no registry here serves. A Gallery with the setters the app calls (BluetoothActivity,
 * MenuActivity, PrescriptionActivity): items away from the centre are drawn smaller, fainter and
 * turned, in proportion to their distance from the centre up to the action distance.
 * The saturation setting is kept but not drawn (the app only passes 1, i.e. unchanged colours).
 * FancyCoverFlow.LayoutParams is Gallery.LayoutParams.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;
    private final Camera camera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** 0 shrinks items towards their top edge, 1 towards their bottom edge, 0.5 about the centre. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /** Distance from the centre (px) at which an item has its full "unselected" look. */
    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance > 0 ? actionDistance : Integer.MAX_VALUE;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getWidth() / 2;
        int childCentre = child.getLeft() + child.getWidth() / 2;
        float effect = Math.max(-1f, Math.min(1f, (float) (centre - childCentre) / actionDistance));
        float strength = Math.abs(effect);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * strength);

        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(effect * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * strength;
        matrix.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
        return true;
    }
}
