// Stand-in for com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration (Adyen 3DS2 module, which the
// build does not include), not the real SDK: the client key, environment and locale of a 3-D Secure 2 check.
package com.adyen.checkout.adyen3ds2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.adyen.checkout.components.base.BaseConfigurationBuilder;
import com.adyen.checkout.components.base.Configuration;
import com.adyen.checkout.core.api.Environment;

import java.util.Locale;

public class Adyen3DS2Configuration extends Configuration {

    public static final Parcelable.Creator<Adyen3DS2Configuration> CREATOR = new Parcelable.Creator<Adyen3DS2Configuration>() {
        @Override
        public Adyen3DS2Configuration createFromParcel(Parcel in) {
            return new Adyen3DS2Configuration(in);
        }

        @Override
        public Adyen3DS2Configuration[] newArray(int size) {
            return new Adyen3DS2Configuration[size];
        }
    };

    Adyen3DS2Configuration(Locale shopperLocale, Environment environment, String clientKey) {
        super(shopperLocale, environment, clientKey);
    }

    Adyen3DS2Configuration(Parcel in) {
        super(in);
    }

    public static final class Builder extends BaseConfigurationBuilder<Adyen3DS2Configuration> {

        public Builder(@NonNull Context context, @NonNull String clientKey) {
            super(context, clientKey);
        }

        @NonNull
        @Override
        public Builder setEnvironment(@NonNull Environment builderEnvironment) {
            super.setEnvironment(builderEnvironment);
            return this;
        }

        @NonNull
        @Override
        protected Adyen3DS2Configuration buildInternal() {
            return new Adyen3DS2Configuration(getBuilderShopperLocale(), getBuilderEnvironment(), getBuilderClientKey());
        }
    }
}
