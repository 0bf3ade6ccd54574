/**
 * Tests whether a point lies strictly within radius of the segment from (startX, startY) to (endX,
 * endY), and returns false while active is unset. touchesSegment projects the point onto the
 * segment using integer math. A projection before the start is measured against the start, one
 * past the end against the end, and one in between against the nearest point on the segment.
 */
final class SegmentHitZone extends HitZone {
    int startY;
    int endX;
    boolean active = false;
    int radius;
    int startX;
    int endY;


    final boolean touchesSegment(int pointX, int pointY) {
        if(!this.active) {
            return false;
        } else {
            int deltaX = this.endX - this.startX;
            int deltaY = this.endY - this.startY;
            int lengthSquared = deltaX * deltaX + deltaY * deltaY;
            // This is the dot product of (point - start) with the segment direction: at most 0
            // before the start, above lengthSquared past the end. A zero-length segment gives 0
            // here and takes the first branch, so the division below never sees zero.
            int dotProduct = pointX * deltaX + pointY * deltaY - (this.startX * deltaX + this.startY * deltaY);
            int dx;
            int dy;
            if(dotProduct <= 0) {
                dx = this.startX - pointX;
                dy = this.startY - pointY;
                // A point exactly radius away counts as outside, because the test is >=.
                if(dx * dx + dy * dy >= this.radius * this.radius) {
                    return false;
                } else {
                    return true;
                }
            } else if(dotProduct > lengthSquared) {
                dx = this.endX - pointX;
                dy = this.endY - pointY;
                if(dx * dx + dy * dy >= this.radius * this.radius) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // The ratio is in 10-bit fixed point, where 1024 means the whole segment. Example:
                // start (0,0), end (10,0), point (5,3) give dotProduct 50, lengthSquared 100 and
                // ratio 512. The nearest point is then (5,0), the squared distance is 9, and the
                // result is true for radius 4.
                int projectionRatio = (dotProduct << 10) / lengthSquared;
                dx = this.startX + (deltaX * projectionRatio >> 10) - pointX;
                dy = this.startY + (deltaY * projectionRatio >> 10) - pointY;
                if(dx * dx + dy * dy >= this.radius * this.radius) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public SegmentHitZone() {
    }
}
