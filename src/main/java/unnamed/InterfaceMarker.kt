/*
 * Tags classes; BINARY retention keeps it in bytecode without exposing it to reflection.
 */
package unnamed

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class InterfaceMarker
