interface Tunable {
}
