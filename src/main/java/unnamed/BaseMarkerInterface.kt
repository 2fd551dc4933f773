package unnamed

// file name: BaseMarkerInterface.kt
interface BaseMarkerInterface
