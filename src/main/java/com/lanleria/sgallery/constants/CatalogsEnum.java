/*
 * Defines the fixed set of gallery catalogs, each carrying a display-name string resource, a short
 * tag, a picture drawable, a typeId that groups it and a numeric id. The getTypes and getThemes
 * methods filter the constants by typeId to build two lists, each headed by DEFAULT, and findById
 * does a linear lookup by id.
 */
package com.lanleria.sgallery.constants;

import com.lanleria.gallery.base.util.CatalogInterface;
import com.lanleria.sgallery.R;

import java.util.ArrayList;

public enum CatalogsEnum implements CatalogInterface {
    /**
     * A typeId of -1 keeps an entry out of both lists; the id -1 is shared by DEFAULT, TOP and
     * RECENT.
     */
    DEFAULT(R.string.defaultSpinnerText, "", R.drawable.c_cats_1, -1, -1),
    TOP(R.string.Catalag_name_TOP, "top", R.drawable.top, -1, -1),
    RECENT(R.string.Catalag_name_RECENT, "update", R.drawable.recent, -1, -1),
    I_MAGIC(R.string.Catalag_name_iMagic, "imag", R.drawable.imagic, 0, 0),
    I_MONTAGE(R.string.Catalag_name_iMontage, "imon", R.drawable.imontage, 0, 1),
    FACE_IN_CARD(R.string.Catalag_name_Face_in_card, "fic", R.drawable.fic, 0, 2),
    I_COLLAGE(R.string.Catalog_name_iCollage, "icol", R.drawable.icollage, 0, 3),
    HOLIDAYS(R.string.Catalag_name_Holidays, "hld", R.drawable.c_2, 1, 4),
    HUMOR(R.string.Catalag_name_Humor, "hmr", R.drawable.c_3, 1, 5),
    TRAVEL(R.string.Catalag_name_Travel, "trv", R.drawable.c_5, 1, 7),
    LOVE(R.string.Catalag_name_Love, "lv", R.drawable.c_6, 1, 8),
    CARDS(R.string.Catalag_name_Cards, "crs", R.drawable.c_7, 1, 9),
    FAMILY(R.string.Catalag_name_Family, "fml", R.drawable.c_8, 1, 10),
    PEOPLE(R.string.Catalag_name_People, "p", R.drawable.people, 1, 11),
    HOBBY(R.string.Catalag_name_Hobby, "hb", R.drawable.c_10, 1, 12),
    MISC(R.string.Catalag_name_Misc, "mc", R.drawable.c_12, 1, 14);

    final int nameResId;
    final String tag;
    final int picResourceId;
    /**
     * A typeId of 0 puts an entry in getTypes and 1 puts it in getThemes.
     */
    final int typeId;
    final int id;

    CatalogsEnum(int nameResId, String tag, int picResId, int typeId, int id) {
        this.nameResId = nameResId;
        this.tag = tag;
        this.picResourceId = picResId;
        this.typeId = typeId;
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getPicResId() {
        return picResourceId;
    }

    /**
     * The result is DEFAULT followed by I_MAGIC, I_MONTAGE, FACE_IN_CARD and I_COLLAGE, in
     * declaration order. DEFAULT is added explicitly because its typeId of -1 fails the filter.
     */
    public static ArrayList<CatalogsEnum> getTypes() {
        ArrayList<CatalogsEnum> result = new ArrayList<CatalogsEnum>();
        result.add(DEFAULT);
        for (CatalogsEnum catalog : CatalogsEnum.values()) {
            if (catalog.getTypeId() == 0) {
                result.add(catalog);
            }
        }
        return result;
    }

    /**
     * This mirrors getTypes for typeId 1, giving DEFAULT plus nine themes from HOLIDAYS through
     * MISC.
     */
    public static ArrayList<CatalogsEnum> getThemes() {
        ArrayList<CatalogsEnum> result = new ArrayList<CatalogsEnum>();
        result.add(DEFAULT);
        for (CatalogsEnum catalog : CatalogsEnum.values()) {
            if (catalog.getTypeId() == 1) {
                result.add(catalog);
            }
        }
        return result;
    }

    /**
     * The lookup scans every constant whatever the receiver and returns the first match. So an id
     * of -1 yields DEFAULT rather than TOP or RECENT, and an id with no entry, such as 6 or 13,
     * yields null.
     */
    @Override
    public CatalogInterface findById(int id) {
        for (CatalogsEnum catalog : CatalogsEnum.values()) {
            if (catalog.getId() == id) {
                return catalog;
            }
        }
        return null;
    }
}
