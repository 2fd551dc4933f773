/*
 * Interface marked as available since Kotlin 1.3; it extends BaseMarkerInterface and declares no
 * members of its own.
 */
package unnamed

@InterfaceMarker
@DeclarationMarker
@SinceKotlin("1.3")
interface SinceKotlinMarkerInterface: BaseMarkerInterface
