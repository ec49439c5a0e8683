package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the CCV hosted payment page. */
class WebPaymentMethodCCVFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.CCV)
