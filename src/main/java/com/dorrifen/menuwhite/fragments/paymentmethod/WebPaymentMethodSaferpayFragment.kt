package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the Saferpay hosted payment page. */
class WebPaymentMethodSaferpayFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.SAFERPAY)
