/*
 * Animates a 3D tilt about the view's horizontal centre line. initialize records the centre and
 * creates a Camera, then on each frame applyTransformation interpolates the angle, lets the Camera
 * build the rotation matrix, and shifts that matrix to pivot on the centre. The framework calls
 * initialize before the first frame, so mCamera is set when applyTransformation runs.
 */
package com.melsavio.phoenixonelauncher.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Tilts a view in 3D around the horizontal line through its centre (the X axis), from
 * fromDegrees to toDegrees.
 */
public class RotateXAnimation extends Animation {

    private final float mFromDegrees;
    private final float mToDegrees;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;

    public RotateXAnimation(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore leave the Camera unrotated, so each frame starts from zero instead of
        // adding up.
        mCamera.save();
        mCamera.rotateX(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Rotate about the centre rather than the top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
