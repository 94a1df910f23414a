/*
 * Maps a touch point on a view that is rotated by an angle and scaled by a ratio back into
 * unrotated, unscaled coordinates. The rotation is about the centre of the scaled base size. Each
 * call overwrites mappedX and mappedY.
 */
package jp.co.lanrano.android.app.quick;

class GraffitiPointMapper {
    final GraffitiView graffitiView;
    float mappedX;
    float mappedY;
    float baseWidth;
    float baseHeight;
    float halfHeight;
    float halfWidth;

    GraffitiPointMapper(GraffitiView graffiti, float width, float height) {
        graffitiView = graffiti;
        baseWidth = width;
        baseHeight = height;
    }

    /**
     * The inverse angle is 360 - deg, folded into the range -180 to 180, so deg 90 gives 270 and
     * then -90.
     */
    void mapPoint(double deg, float x, float y, float scaleRatio) {
        halfWidth = (baseWidth * scaleRatio) / 2;
        halfHeight = (baseHeight * scaleRatio) / 2;
        double valx, valy, deg2;
        valx = x - halfWidth;
        valy = y - halfHeight;

        if (deg == 0) {
            deg2 = deg;
        } else {
            deg2 = 360 - deg;
        }
        if (deg2 < -180) {
            deg2 += 360;
        } else if (deg2 > 180) {
            deg2 -= 360;
        }

        // The rotated point is moved back from the centre, divided by scaleRatio, and then
        // rounded.
        mappedX = Math.round(((valx * Math.cos(Math.toRadians(deg2)) - valy * Math.sin(Math.toRadians(deg2))) + halfWidth) / (scaleRatio));
        mappedY = Math.round(((valx * Math.sin(Math.toRadians(deg2)) + valy * Math.cos(Math.toRadians(deg2))) + halfHeight) / (scaleRatio));
    }


}
