/*
 * Defines seven int-coded enums for codec, service product, service category, product, button,
 * menu and fragment kinds. Each enum stores its code in a field set by the constructor. A static
 * initializer walks every constant once to fill a private HashMap from code to constant, and the
 * get method reads that map. get returns null for any code with no constant, so callers must
 * handle null.
 */
package com.ixrezo.mobil.utils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Enums {

    /**
     * Codes run from 0 to 11 without gaps, so get(11) gives Mp4 and get(12) gives null.
     */
    public enum CodecType {

        Unknown(0),
        //0
        OctoshapeLive(1),
        //1
        ErStreamHls(2),
        //2
        ErStreamHlsDrm(3),
        //3
        ErStreamLive(4),
        //4
        ErStreamSs(5),
        //5
        ErStreamSsDrm(6),
        //6
        Dash(7),
        //7
        DashWideVineDrm(8),
        //8
        HlsFairPlayDrm(9),
        //9
        Hds(10),
        //10
        Mp4(11);
        //11


        private int code;

        CodecType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Filled in a static block that runs after all constants are built; EnumSet.allOf walks
         * them in declaration order, so if two constants ever shared a code, get would return the
         * one declared later.
         */
        private static final Map<Integer, CodecType> lookup = new HashMap<Integer, CodecType>();

        static {
            for (CodecType s : EnumSet.allOf(CodecType.class))
                lookup.put(s.getCode(), s);
        }

        /**
         * Plain map lookup: the int is boxed, and a code missing from the table, such as -1,
         * returns null rather than throwing.
         */
        public static CodecType get(int code) {
            return lookup.get(code);
        }
    }


    /**
     * Codes run from 0 to 6 without gaps, so get(0) gives SINGLE.
     */
    public enum ServiceProductType {
        //0
        SINGLE(0),
        //1
        VOLUME(1),
        //2
        SERIES(2),
        //3
        SERIESPARENT(3),
        //4
        PACKAGE(4),
        //5
        SUBSCRIPTION(5),
        //6
        BUNDLE(6);

        private int code;

        ServiceProductType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, ServiceProductType> lookup = new HashMap<Integer, ServiceProductType>();

        static {
            for (ServiceProductType s : EnumSet.allOf(ServiceProductType.class))
                lookup.put(s.getCode(), s);
        }

        public static ServiceProductType get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Codes 7 to 9 are not used, so get(7) through get(9) return null.
     */
    public enum ServiceCategoryType {
        //1
        LiveTv(1),
        //2
        LiveSport(2),
        //3
        Single(3),
        //4
        Catalog(4),
        //5
        MegaMenu(5),
        //6
        Favorites(6),
        //10
        FollowMeHistory(10),
        //11
        Settings(11),
        //12
        PvrRecords(12),
        //13
        TvGuide(13),
        //14
        Recommendation(14),
        //15
        Dashboard(15),
        //16
        Search(16),
        //17
        Channel(17),
        //18
        ChannelCategory(18);

        private int code;

        ServiceCategoryType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, ServiceCategoryType> lookup = new HashMap<Integer, ServiceCategoryType>();

        static {
            for (ServiceCategoryType s : EnumSet.allOf(ServiceCategoryType.class))
                lookup.put(s.getCode(), s);
        }

        public static ServiceCategoryType get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Only codes 1 and 2 exist; get(0) returns null, because this enum has no zero constant.
     */
    public enum ProductType {
        //1
        Film(1),
        //2
        Series(2);

        private int code;

        ProductType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, ProductType> lookup = new HashMap<Integer, ProductType>();

        static {
            for (ProductType s : EnumSet.allOf(ProductType.class))
                lookup.put(s.getCode(), s);
        }

        public static ProductType get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Same pattern as ProductType: get(1) gives Default, get(2) gives Trailer, and any other code
     * gives null.
     */
    public enum ButtonType {
        //1
        Default(1),
        //2
        Trailer(2);

        private int code;

        ButtonType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, ButtonType> lookup = new HashMap<Integer, ButtonType>();

        static {
            for (ButtonType s : EnumSet.allOf(ButtonType.class))
                lookup.put(s.getCode(), s);
        }

        public static ButtonType get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Codes run from 1 to 3; any other value, including 0, maps to null.
     */
    public enum MenuType {
        //1
        Main(1),
        //2
        Category(2),
        //3
        Recommendation(3);

        private int code;

        MenuType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, MenuType> lookup = new HashMap<Integer, MenuType>();

        static {
            for (MenuType s : EnumSet.allOf(MenuType.class))
                lookup.put(s.getCode(), s);
        }

        public static MenuType get(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Recommendation carries 21 although it is declared between 6 and 7, so codes 9 to 20 return
     * null while get(21) finds it; declaration order does not affect the lookup.
     */
    public enum FragmentType {
        //None
        None(0),
        //1
        Film(1),
        //2
        Tv(2),
        //3
        Continue(3),
        //4
        Sport(4),
        //5
        Match(5),
        //6
        Header(6),
        //21
        Recommendation(21),
        //7
        Guide(7),
        //8
        Search(8);

        private int code;

        FragmentType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, FragmentType> lookup = new HashMap<Integer, FragmentType>();

        static {
            for (FragmentType s : EnumSet.allOf(FragmentType.class))
                lookup.put(s.getCode(), s);
        }

        /**
         * Unmapped codes give null, not None, so a caller that wants a default must supply it.
         */
        public static FragmentType get(int code) {
            return lookup.get(code);
        }
    }
}
