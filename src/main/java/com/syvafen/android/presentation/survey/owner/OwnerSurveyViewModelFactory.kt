package com.syvafen.android.presentation.survey.owner

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.OwnerSurveyRepository
import com.syvafen.android.presentation.common.SectionListViewModelFactory

/**
 * Builds the OwnerSurveyViewModel with its repository and the screen's arguments (the survey id).
 */
class OwnerSurveyViewModelFactory(
    repository: OwnerSurveyRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : SectionListViewModelFactory<OwnerSurveyRepository>(repository, owner, defaultArgs)
