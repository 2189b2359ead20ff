package com.raltatia.cobalt.model

/**
 * How an icon is cut: not at all, in a circle (people) or with rounded corners.
 */
enum class IconShape {
    None,
    Circle,
    Rounded,
}
