// Stand-in for com.adyen.checkout.redirect.RedirectConfiguration (Adyen redirect module, which the
// build does not include), not the real SDK: the client key, environment and locale of a redirect.
package com.adyen.checkout.redirect;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.adyen.checkout.components.base.BaseConfigurationBuilder;
import com.adyen.checkout.components.base.Configuration;
import com.adyen.checkout.core.api.Environment;

import java.util.Locale;

public class RedirectConfiguration extends Configuration {

    public static final Parcelable.Creator<RedirectConfiguration> CREATOR = new Parcelable.Creator<RedirectConfiguration>() {
        @Override
        public RedirectConfiguration createFromParcel(Parcel in) {
            return new RedirectConfiguration(in);
        }

        @Override
        public RedirectConfiguration[] newArray(int size) {
            return new RedirectConfiguration[size];
        }
    };

    RedirectConfiguration(Locale shopperLocale, Environment environment, String clientKey) {
        super(shopperLocale, environment, clientKey);
    }

    RedirectConfiguration(Parcel in) {
        super(in);
    }

    public static final class Builder extends BaseConfigurationBuilder<RedirectConfiguration> {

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
        protected RedirectConfiguration buildInternal() {
            return new RedirectConfiguration(getBuilderShopperLocale(), getBuilderEnvironment(), getBuilderClientKey());
        }
    }
}
