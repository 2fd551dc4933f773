package unnamed

// file name: SinceKotlinMarkerInterface.kt
@InterfaceMarker
@DeclarationMarker
@SinceKotlin("1.3")
interface SinceKotlinMarkerInterface: BaseMarkerInterface
