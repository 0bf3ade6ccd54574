/**
 * Declares no members; implementing it adds nothing a type must provide.
 */
interface Marker {

}
