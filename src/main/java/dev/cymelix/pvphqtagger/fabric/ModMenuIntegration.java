/*
 * Hands the mod menu a factory that builds PvpHQMainScreen from the parent screen, so that screen
 * opens as the mod's config screen.
 */
package dev.cymelix.pvphqtagger.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.cymelix.pvphqtagger.client.PvpHQMainScreen;

public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PvpHQMainScreen::new;
    }
}
