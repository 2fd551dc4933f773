/*
 * Documented marker for type uses, discarded after compilation because its retention is SOURCE.
 */
package unnamed

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class TypeUseOnlyMarker
