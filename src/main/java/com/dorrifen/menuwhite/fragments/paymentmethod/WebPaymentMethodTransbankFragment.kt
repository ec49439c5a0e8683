package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the Transbank hosted payment page. */
class WebPaymentMethodTransbankFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.TRANSBANK)
