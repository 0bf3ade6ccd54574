/** What CacheReset.cacheHolder keeps; no member of it is used yet. */
class CacheHolder {
}
