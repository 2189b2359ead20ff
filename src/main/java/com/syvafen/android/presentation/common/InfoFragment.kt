/*
 * Supplies the pages shown in InfoBottomSheet: each InfoFragment inflates the layout whose id is
 * in its arguments. createArgs builds a page bundle holding that layout id and the button text
 * that the sheet reads under InfoBottomSheet.ARG_BUTTON. createCarTypeInfoBottomSheet picks four
 * photo-flow layouts or three open-flow layouts, wraps each bundle as an InfoFragment Page through
 * getPages, and returns a sheet with no title.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R

class InfoFragment : Fragment() {

    private var position = 0

    @LayoutRes
    private var layoutId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        position = requireArguments().getInt(ARG_POS, 0)
        // If ARG_LAYOUT_ID is missing, getInt returns 0 and inflate fails with a
        // resource-not-found error.
        layoutId = requireArguments().getInt(ARG_LAYOUT_ID)
        return inflater.inflate(layoutId, container, false)
    }

    companion object {
        const val ARG_POS = "InfoFragment.POSITION"
        const val ARG_LAYOUT_ID = "InfoFragment.LAYOUT_ID"

        fun create(position: Int, args: Bundle) = InfoFragment().apply {
            // Writes into the caller's bundle rather than a copy. Because that bundle is also the
            // Page's args, the sheet's page bundle gains ARG_POS as well.
            args.putInt(ARG_POS, position)
            arguments = args
        }

        fun createArgs(@LayoutRes layoutId: Int, buttonText: String): Bundle {
            return bundleOf(
                ARG_LAYOUT_ID to layoutId,
                InfoBottomSheet.ARG_BUTTON to buttonText
            )
        }

        fun createCarTypeInfoBottomSheet(
            context: Context,
            askForPhotos: Boolean
        ): InfoBottomSheet {
            // With askForPhotos there are four pages; otherwise there are three. The third
            // open-flow page uses the open_info_4 button string, the same one the last photo page
            // uses.
            val pages = if (askForPhotos) {
                getPages(
                    createArgs(
                        R.layout.fragment_meet_owner_info_1,
                        context.getString(R.string.open_info_1_next_button)
                    ),
                    createArgs(
                        R.layout.fragment_meet_owner_info_2,
                        context.getString(R.string.open_info_2_next_button)
                    ),
                    createArgs(
                        R.layout.fragment_meet_owner_info_3,
                        context.getString(R.string.open_info_3_next_button)
                    ),
                    createArgs(
                        R.layout.fragment_meet_owner_info_4,
                        context.getString(R.string.open_info_4_next_button)
                    )
                )
            } else {
                getPages(
                    createArgs(
                        R.layout.fragment_open_info_1,
                        context.getString(R.string.open_info_1_next_button)
                    ),
                    createArgs(
                        R.layout.fragment_open_info_2,
                        context.getString(R.string.open_info_2_next_button)
                    ),
                    createArgs(
                        R.layout.fragment_open_info_3,
                        context.getString(R.string.open_info_4_next_button)
                    )
                )
            }
            // No title is passed, so the sheet's toolbar title is set to null.
            return InfoBottomSheet.create(
                pages = pages
            )
        }

        /**
         * Keeps the order of the arguments, so the first bundle becomes page 0 and supplies the
         * button text checked in onViewCreated.
         */
        private fun getPages(
            vararg args: Bundle
        ): ArrayList<InfoBottomSheet.Page> {
            val list = arrayListOf<InfoBottomSheet.Page>()
            args.forEach {
                list.add(
                    InfoBottomSheet.Page(
                        InfoFragment::class.java,
                        it
                    )
                )
            }
            return list
        }
    }
}
