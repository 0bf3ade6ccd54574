/** Base of the screen areas a model can be hit in (SegmentHitZone). */
abstract class HitZone {
}
