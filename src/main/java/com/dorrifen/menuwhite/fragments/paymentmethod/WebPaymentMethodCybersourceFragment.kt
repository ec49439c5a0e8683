package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the Cybersource hosted payment page. */
class WebPaymentMethodCybersourceFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.CYBERSOURCE, true)
