/*
 * Builds any requested ViewModel by reflection and passes the shared CreditCardRepository to its
 * constructor.
 */
package com.syvafen.android.domain.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syvafen.android.data.repository.CreditCardRepository

@Suppress("UNCHECKED_CAST")
class PaymentMethodsViewModelFactory(
  private val creditCardRepository: CreditCardRepository
) : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // The class needs a public constructor that takes exactly one CreditCardRepository, or
    // getConstructor throws NoSuchMethodException.
    return modelClass.getConstructor(CreditCardRepository::class.java)
      .newInstance(creditCardRepository)
  }
}
