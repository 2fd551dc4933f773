package unnamed

// file name: InterfaceMarker.kt
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class InterfaceMarker
