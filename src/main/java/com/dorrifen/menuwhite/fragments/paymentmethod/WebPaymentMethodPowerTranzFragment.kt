package com.dorrifen.menuwhite.fragments.paymentmethod

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType

/** Adds a card through the PowerTranz hosted payment page. */
class WebPaymentMethodPowerTranzFragment : HostedWebPaymentMethodFragment(PaymentProcessorType.POWERTRANZ)
