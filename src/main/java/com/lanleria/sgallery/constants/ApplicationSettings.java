/*
 * Gathers this app's settings into one map keyed by ApplicationParams. getSettings builds the map
 * lazily through initMap, which packs every value into a single inner map stored under
 * EXTRA_PARAMS, including the catalog tree from buildCatalog and two spinner adapters. The map is
 * static, so whichever instance first calls getSettings builds it, and all later calls on any
 * instance get the same object. buildCatalog and the adapters read the inherited context, so it
 * has to be set before that first call.
 */
package com.lanleria.sgallery.constants;

import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.catalog.CatalogItem;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.gallery.base.util.GallerySpinnerAdapter;
import com.lanleria.sgallery.R;
import com.lanleria.sgallery.StartActivity;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSettings extends com.lanleria.android.common.settings.ApplicationSettings {

    /**
     * Built on the first getSettings call and never reset in this class. Because it is static, it
     * outlives any single instance and keeps the context-bound adapters created at that time.
     */
    static Map<ApplicationParams, Object> map;

    void initMap() {
        map = new HashMap<ApplicationParams, Object>();
        Map<String, Object> currentMap = new HashMap<String, Object>();
        // Every entry goes into currentMap under a String key; the outer map holds only this one
        // inner map.
        currentMap.put("type_block", true);
        currentMap.put("AppName", "sGallery");
        currentMap.put("TestMode", false);
        currentMap.put("NotPro", true);
        currentMap.put("BuiltIn", false);
        currentMap.put("TestLogin", "test.user@mail.example");
        currentMap.put("TestPass", "<TEST_PASSWORD>");
        currentMap.put("TestPicasaAlbumNumber", "5817692362901260369");
        currentMap.put("TestPicasaOrigAlbumNumber", "5817693086565581089");
        currentMap.put("Login", "gallery.user@mail.example");
        currentMap.put("Pass", "<PASSWORD>");
        currentMap.put("PicasaAlbumNumber", "5821781714512022529");
        currentMap.put("PicasaOrigAlbumNumber", "5821782101229782337");
        currentMap.put("FbAppNumber", "<FACEBOOK_APP_ID>");
        currentMap.put("SeparateSymbol", "#63#");
        currentMap.put("iMAGIC_MIN_VERSION", 1);
        // The catalog tree and the two adapters are computed at this point, so context must
        // already be non-null here or getString throws.
        currentMap.put("Catalogs", buildCatalog());
        // getBuiltInMap returns null, and HashMap accepts null values, so this key is present but
        // maps to null.
        currentMap.put("BuiltInPictures", getBuiltInMap());
        currentMap.put("TypeSpinnerAdapter", getTypeAdapter());
        currentMap.put("ThemeSpinnerAdapter", getThemeAdapter());
        currentMap.put("top_panel_res_id", R.drawable.top_panel);
        currentMap.put("max_grid_raws", 3);
        currentMap.put("imag_const", SendImageToIMagicHelper.getIGalleryConst());
        // Stored as the class name string, not as the Class object.
        currentMap.put("start_activity", StartActivity.class.getName());
        map.put(ApplicationParams.EXTRA_PARAMS, currentMap);
    }

    public Map<ApplicationParams, Object> getSettings() {
        if (map == null)
            initMap();
        return map;
    }

    /**
     * Builds a tree whose root has id 0, with children TOP (1), I_MAGIC (2), an applications group
     * (8), RECENT (9), I_MONTAGE (10) and a theme group (20). Group nodes get an empty tag and
     * picture id 0. Ids are unique across the tree but are not in tree order; for example, group 8
     * holds children 3 to 7 and group 20 holds 11 to 19.
     */
    CatalogItem buildCatalog() {
        CatalogItem root = new CatalogItem(0, "root", "root", 0);
        root.add(new CatalogItem(1,
                context.getString(CatalogsEnum.TOP.getNameResId()),
                CatalogsEnum.TOP.getTag(), CatalogsEnum.TOP.getPicResId()));
        root.add(new CatalogItem(2,
                context.getString(CatalogsEnum.I_MAGIC.getNameResId()),
                CatalogsEnum.I_MAGIC.getTag(), CatalogsEnum.I_MAGIC.getPicResId()));
        CatalogItem apps = new CatalogItem(
                8, context.getString(R.string.Catalag_name_Applications),
                "", 0);
        // These two children take fixed drawables rather than the enum's picture resource ids.
        apps.add(new CatalogItem(3,
                context.getString(CatalogsEnum.FACE_IN_CARD.getNameResId()),
                CatalogsEnum.FACE_IN_CARD.getTag(), R.drawable.face_in));
        apps.add(new CatalogItem(4,
                context.getString(CatalogsEnum.I_COLLAGE.getNameResId()),
                CatalogsEnum.I_COLLAGE.getTag(), R.drawable.collage_in));
        // Entry 5 has a null name and tag and picture id -1, unlike its siblings.
        apps.add(new CatalogItem(5, null, null, -1));
        apps.add(new CatalogItem(6,
                context.getString(CatalogsEnum.I_MONTAGE.getNameResId()),
                CatalogsEnum.I_MONTAGE.getTag(), CatalogsEnum.I_MONTAGE.getPicResId()));
        // I_MAGIC appears here (7) and at root level (2), and I_MONTAGE likewise appears as 6 and
        // 10; each copy carries its own id.
        apps.add(new CatalogItem(7, context.getString(CatalogsEnum.I_MAGIC.getNameResId()),
                CatalogsEnum.I_MAGIC.getTag(), CatalogsEnum.I_MAGIC.getPicResId()));
        root.add(apps);
        root.add(new CatalogItem(9,
                context.getString(CatalogsEnum.RECENT.getNameResId()),
                CatalogsEnum.RECENT.getTag(), CatalogsEnum.RECENT.getPicResId()));
        root.add(new CatalogItem(10, context.getString(CatalogsEnum.I_MONTAGE.getNameResId()),
                CatalogsEnum.I_MONTAGE.getTag(), CatalogsEnum.I_MONTAGE.getPicResId()));

        CatalogItem themes = new CatalogItem(20,
                context.getString(R.string.theme), "", 0);
        themes.add(new CatalogItem(11,
                context.getString(CatalogsEnum.HOLIDAYS.getNameResId()),
                CatalogsEnum.HOLIDAYS.getTag(), CatalogsEnum.HOLIDAYS.getPicResId()));
        themes.add(new CatalogItem(12, context.getString(CatalogsEnum.HUMOR.getNameResId()), CatalogsEnum.HUMOR.getTag(),
                CatalogsEnum.HUMOR.getPicResId()));
        themes.add(new CatalogItem(13, context.getString(CatalogsEnum.TRAVEL.getNameResId()), CatalogsEnum.TRAVEL.getTag(),
                CatalogsEnum.TRAVEL.getPicResId()));
        themes.add(new CatalogItem(14, context.getString(CatalogsEnum.LOVE.getNameResId()), CatalogsEnum.LOVE.getTag(),
                CatalogsEnum.LOVE.getPicResId()));
        themes.add(new CatalogItem(15, context.getString(CatalogsEnum.CARDS.getNameResId()), CatalogsEnum.CARDS.getTag(),
                CatalogsEnum.CARDS.getPicResId()));
        themes.add(new CatalogItem(16, context.getString(CatalogsEnum.FAMILY.getNameResId()), CatalogsEnum.FAMILY.getTag(),
                CatalogsEnum.FAMILY.getPicResId()));
        themes.add(new CatalogItem(17, context.getString(CatalogsEnum.PEOPLE.getNameResId()), CatalogsEnum.PEOPLE.getTag(),
                CatalogsEnum.PEOPLE.getPicResId()));
        themes.add(new CatalogItem(18, context.getString(CatalogsEnum.HOBBY.getNameResId()), CatalogsEnum.HOBBY.getTag(),
                CatalogsEnum.HOBBY.getPicResId()));
        themes.add(new CatalogItem(19, context.getString(CatalogsEnum.MISC.getNameResId()), CatalogsEnum.MISC.getTag(),
                CatalogsEnum.MISC.getPicResId()));
        root.add(themes);
        return root;
    }

    Map<String, Number[][]> getBuiltInMap() {
        return null;
    }

    /**
     * The adapter is bound to the context current when the map is first built, and it stays in the
     * static map afterwards.
     */
    GallerySpinnerAdapter getTypeAdapter() {
        GallerySpinnerAdapter typeAdapter = new GallerySpinnerAdapter(context,
                CatalogsEnum.getTypes());
        return typeAdapter;
    }

    /**
     * Built the same way as getTypeAdapter but fed CatalogsEnum.getThemes; only the local name
     * typeAdapter is shared with that method.
     */
    GallerySpinnerAdapter getThemeAdapter() {
        GallerySpinnerAdapter typeAdapter = new GallerySpinnerAdapter(context,
                CatalogsEnum.getThemes());
        return typeAdapter;
    }
}
