/** The loader behind ResourceCache.loader; no member of it is used yet. */
class AssetLoader {
}
