package app.annotation

/**
 * 字段/类注解，纯源码期可见, 编译后自动丢失
 */
@Repeatable
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class Label
