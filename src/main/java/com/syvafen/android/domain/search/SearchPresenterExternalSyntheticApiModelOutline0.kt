/*
 * Declares an empty public class in the search package, with no members.
 */
package com.syvafen.android.domain.search

public final class SearchPresenterExternalSyntheticApiModelOutline0 {
}
