/** Settings handed to a ResourceCache; no member of it is read yet. */
class Config {
}
