/** A point the native toolkit hands back from a model or ground shape (NativeResource). */
class Point {
}
