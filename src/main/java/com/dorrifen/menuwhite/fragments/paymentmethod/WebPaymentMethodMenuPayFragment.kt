package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the MenuPay hosted payment page. */
class WebPaymentMethodMenuPayFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.MENUPAY)
