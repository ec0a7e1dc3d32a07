/*
 * Holds static lookup tables for a set of 257 images. imgNames gives each image's name, and
 * imgData gives its width and height at the same index. imgStateLength holds five counts whose
 * nonzero values match the lengths of the runs of s_, m_ and g_ names. The tables stay consistent
 * only while they are edited together, because the index into imgNames is the key into imgData and
 * the counts depend on where each prefix run starts and ends. Nothing is computed here, and
 * objectIdMap starts as an empty array.
 */
package com.lannolor.fantasydefense;

/**
 * Serves only as a holder for static fields: the class is final and its only constructor is
 * private, so it cannot be subclassed or instantiated from outside. Every field is public, static
 * and not final, so any code in the program can replace an array reference or overwrite single
 * elements. Because there is one shared copy of each static field per loaded class, every reader
 * sees such a change.
 */
public final class Resources {

    /**
     * Private and empty so that no instances can be created from outside the class; the tables are
     * reached through the class name instead, as in Resources.imgNames.
     */
    private Resources() {
    }

    /**
     * Five counts that together cover the image tables: 0 + 1 + 142 + 114 + 0 = 257, the length of
     * both imgNames and imgData. The nonzero values line up with the consecutive prefix runs: one
     * s_ name at index 0, 142 m_ names at indices 1 to 142, and 114 g_ names at indices 143 to
     * 256. The running totals 0, 0, 1, 143, 257 therefore land on the first index of each run and
     * on the end of the table. Adding, removing or moving a name keeps that match only if the
     * matching count here changes too.
     */
    public static int[] imgStateLength = {
        0, 1, 142, 114, 0
    };

    /**
     * Image names indexed 0 to 256, where a name's position is the image's identifier and imgData
     * at the same position holds its size. Each name ends with a width-by-height suffix that its
     * imgData row repeats; for example, m_prawo_71x167 at index 5 pairs with {71, 167}. Names
     * carry no file extension. Entries sit in contiguous prefix runs, s_ then m_ then g_.
     * Inserting an entry shifts every later index, so imgData and imgStateLength must change with
     * it. The trailing comma after the last entry is legal Java and adds no element.
     */
    public static String[] imgNames = {
        "s_logo_150x124",
        "m_dailyrewardbackground_176x220",
        "m_wmshop_81x83",
        "m_shopcampaignes_58x54",
        "m_shopcastleico_47x44",
        "m_prawo_71x167",
        "m_lewo_67x172",
        "m_prawo2_94x117",
        "m_lewo2_94x114",
        "m_spinshelf_88x119",
        "m_shopcourtain_52x188",
        "m_dziad2_96x99",
        "m_szarfa_172x52",
        "m_shopdragon_69x63",
        "m_shophydra_69x60",
        "m_shopcampaign3_148x48",
        "m_shopcampaign2_148x48",
        "m_shopcampaign1_148x48",
        "m_elfka_67x91",
        "m_dailyreward_86x65",
        "m_shopcounter_176x30",
        "m_shopwyvern_45x58",
        "m_dziad2anim_45x35",
        "m_icons_33x34",
        "m_frryc_57x72",
        "m_icoshop_61x61",
        "m_wmmarker3_59x59",
        "m_wmmarker2_59x59",
        "m_wmmarker1_59x59",
        "m_shopgems3_44x38",
        "m_mskeleton_58x57",
        "m_shoprack_165x20",
        "m_wrapicons_20x20",
        "m_hill_109x28",
        "m_kampania0_57x53",
        "m_shoptile2_176x17",
        "m_icocastle_33x44",
        "m_shopcannon_39x36",
        "m_txtwindow_133x21",
        "m_specialities_26x26",
        "m_icounits_33x40",
        "m_wmarrow2down_51x50",
        "m_icocamp_25x49",
        "m_shopgems2_37x32",
        "m_shopballista_32x37",
        "m_zaslonka2_43x53",
        "m_shopelf_46x48",
        "m_shoppal_45x47",
        "m_elix3_24x41",
        "m_elix2_23x42",
        "m_shopcatapult_30x32",
        "m_icocrystals_31x30",
        "m_achieveshadow2_43x43",
        "m_slogo_55x33",
        "m_shopprice_68x26",
        "m_elix1_22x40",
        "m_elix6_21x41",
        "m_icoelixirs_24x35",
        "m_loadingcatle_44x36",
        "m_elix8_23x34",
        "m_elix7_22x35",
        "m_elix4_19x40",
        "m_shopwarlock_34x39",
        "m_updateicon_36x36",
        "m_twittericon_36x36",
        "m_recommendicon_36x36",
        "m_profileicon_36x36",
        "m_playicon_36x36",
        "m_newsicon_36x36",
        "m_moregamesicon_36x36",
        "m_leaderboardsicon_36x36",
        "m_homeicon_36x36",
        "m_helpicon_36x36",
        "m_facebookicon_36x36",
        "m_billingicon_36x36",
        "m_mcastle_37x35",
        "m_elix5_17x38",
        "m_summaryicons_15x17",
        "m_elix2b_19x33",
        "m_wmflag_17x24",
        "m_shopgems1_26x23",
        "m_shopgates_40x29",
        "m_specialitywindow_34x34",
        "m_elix1b_18x32",
        "m_wmcastle_37x30",
        "m_elix3b_18x30",
        "m_elix4b_17x31",
        "m_wmtarcze_15x17",
        "m_zaslonka3_19x52",
        "m_shoptile3_20x48",
        "m_spinlight_21x45",
        "m_spinwskaznik_55x17",
        "m_wmarrowshadow_43x21",
        "m_achievtxt1_136x6",
        "m_achieveshadow_136x6",
        "m_wmcloudbig1_44x17",
        "m_cloudbig_44x17",
        "m_cloudbig3_44x17",
        "m_dziadowebrwi_38x18",
        "m_shopgems0_19x17",
        "m_wzorek_28x23",
        "m_strz_14x14",
        "m_zaslonka_11x53",
        "m_wmarrow2up_27x21",
        "m_wzorek2_21x26",
        "m_wrapscroll_11x16",
        "m_wmcloudsmall1_37x14",
        "m_cloudsmall_37x14",
        "m_cloudsmall3_37x14",
        "m_questionmark_17x29",
        "m_shoptile1_27x18",
        "m_icospecialities_11x14",
        "m_wmarrow2shop_22x20",
        "m_flag1_12x11",
        "m_notice_14x14",
        "m_pathf_77x5",
        "m_statistics_64x3",
        "m_shoptxtwinedge_4x91",
        "m_statisticsline_66x5",
        "m_flag2_13x8",
        "m_przewijka_10x31",
        "m_kursor_21x14",
        "m_padlock_15x19",
        "m_shoptxtwinedge2_4x71",
        "m_active_17x16",
        "m_castleicon_17x15",
        "m_wrapscrollmiddle_11x16",
        "m_wmarrow_13x13",
        "m_arrow2_13x13",
        "m_shoparrows_7x8",
        "m_sparkles_7x7",
        "m_achievtxt2_6x24",
        "m_icocrystal_13x11",
        "m_achiev_9x15",
        "m_icotower_11x11",
        "m_shoptxtwin_7x5",
        "m_zabki_5x9",
        "m_harrow_10x9",
        "m_shopscroll_5x5",
        "m_shopscrollup_5x5",
        "m_shopscrolldown_5x5",
        "m_loadingbar_1x7",
        "m_loading_1x3",
        "g_splashscreen_176x220",
        "g_fireelemental_64x51",
        "g_castle2_182x143",
        "g_castle3_182x136",
        "g_castle_182x135",
        "g_warlock_50x49",
        "g_iceelemental_55x49",
        "g_paladin_47x55",
        "g_sorcerer_47x43",
        "g_fxdeathmoney_48x51",
        "g_hydra_79x73",
        "g_elf_46x47",
        "g_deathknight_48x41",
        "g_skeleton_47x37",
        "g_archer_43x39",
        "g_road_40x26",
        "g_road3_40x26",
        "g_road2_40x26",
        "g_defender_37x39",
        "g_wiwerna_56x50",
        "g_dragon_66x55",
        "g_cannon_44x34",
        "g_fontbasic_158x66",
        "g_rock3_107x93",
        "g_rock1_106x92",
        "g_orc_40x30",
        "g_demon_54x44",
        "g_leavesbig_112x84",
        "g_portal_33x71",
        "g_pasekui_176x36",
        "g_catapult_31x29",
        "g_fxaura_56x27",
        "g_unitchoice_53x54",
        "g_witch_40x32",
        "g_ballistaanim_31x33",
        "g_tree3_66x76",
        "g_font_7x12",
        "g_waveheads_28x25",
        "g_fxice_22x20",
        "g_castleresist_142x33",
        "g_drake_42x27",
        "g_paperup_176x21",
        "g_tree1_53x66",
        "g_upgradeselection_34x34",
        "g_potions_16x23",
        "g_fontfr_149x22",
        "g_gates_36x25",
        "g_fontpt_119x22",
        "g_plant1_55x47",
        "g_ghost_23x28",
        "g_moneywindow_84x27",
        "g_waveboss_46x24",
        "g_plant2_41x53",
        "g_mushroom1_44x49",
        "g_tiles_40x26",
        "g_tiles3_40x26",
        "g_tiles2_40x26",
        "g_cursor_40x26",
        "g_fontit_93x22",
        "g_rock2_47x42",
        "g_dragonfx1_21x23",
        "g_skullstone1_51x37",
        "g_fontes_85x22",
        "g_mushroom2_38x49",
        "g_leavessmall_50x37",
        "g_rock4_42x39",
        "g_fxfire_17x16",
        "g_paperedge_9x175",
        "g_castleflag3_27x19",
        "g_castleflag2_27x19",
        "g_castleflag1_27x19",
        "g_stone1_28x44",
        "g_plant3_33x35",
        "g_fontde_50x22",
        "g_gravestone_33x33",
        "g_achievement_32x32",
        "g_achievement0_32x32",
        "g_resistline_99x5",
        "g_cannonfx_24x19",
        "g_iconsui_18x16",
        "g_numbers_7x9",
        "g_numbers2_7x9",
        "g_marker_27x29",
        "g_ballistafx_19x20",
        "g_fontpl_7x12",
        "g_lavalake_43x16",
        "g_pebbles_31x22",
        "g_statisticsicons_13x13",
        "g_skull_25x26",
        "g_fxpoison_21x10",
        "g_lava2_26x24",
        "g_rose1_27x23",
        "g_lava4_23x27",
        "g_catapultfx_16x12",
        "g_flowersw1_24x22",
        "g_hydrafx_17x14",
        "g_lvlstars_13x12",
        "g_wiwernafx_11x14",
        "g_rose2_20x22",
        "g_lava3_23x19",
        "g_bubblesanim_10x10",
        "g_strzalkatutorial_19x20",
        "g_lava1_26x14",
        "g_flowersw3_21x16",
        "g_flowersw2_24x13",
        "g_flowersw4_15x18",
        "g_arrow_18x10",
        "g_upgrade_16x10",
        "g_shadow_18x3",
        "g_shadows3_18x3",
        "g_shadows2_18x3",
        "g_poison_7x9",
        "g_separator_3x20",
        "g_dot_4x4",
    };

    // Width and height of each image, in imgNames order.
    public static int[][] imgData = {
        {
            150, 124
        }, // s_logo_150x124 (0)
        {
            176, 220
        }, //m_dailyrewardbackground_176x220 (1)
        {
            81, 83
        }, //m_wmshop_81x83 (2)
        {
            58, 54
        }, //m_shopcampaignes_58x54 (3)
        {
            47, 44
        }, //m_shopcastleico_47x44 (4)
        {
            71, 167
        }, //m_prawo_71x167 (5)
        {
            67, 172
        }, //m_lewo_67x172 (6)
        {
            94, 117
        }, //m_prawo2_94x117 (7)
        {
            94, 114
        }, //m_lewo2_94x114 (8)
        {
            88, 119
        }, //m_spinshelf_88x119 (9)
        {
            52, 188
        }, //m_shopcourtain_52x188 (10)
        {
            96, 99
        }, //m_dziad2_96x99 (11)
        {
            172, 52
        }, //m_szarfa_172x52 (12)
        {
            69, 63
        }, //m_shopdragon_69x63 (13)
        {
            69, 60
        }, //m_shophydra_69x60 (14)
        {
            148, 48
        }, //m_shopcampaign3_148x48 (15)
        {
            148, 48
        }, //m_shopcampaign2_148x48 (16)
        {
            148, 48
        }, //m_shopcampaign1_148x48 (17)
        {
            67, 91
        }, //m_elfka_67x91 (18)
        {
            86, 65
        }, //m_dailyreward_86x65 (19)
        {
            176, 30
        }, //m_shopcounter_176x30 (20)
        {
            45, 58
        }, //m_shopwyvern_45x58 (21)
        {
            45, 35
        }, //m_dziad2anim_45x35 (22)
        {
            33, 34
        }, //m_icons_33x34 (23)
        {
            57, 72
        }, //m_frryc_57x72 (24)
        {
            61, 61
        }, //m_icoshop_61x61 (25)
        {
            59, 59
        }, //m_wmmarker3_59x59 (26)
        {
            59, 59
        }, //m_wmmarker2_59x59 (27)
        {
            59, 59
        }, //m_wmmarker1_59x59 (28)
        {
            44, 38
        }, //m_shopgems3_44x38 (29)
        {
            58, 57
        }, //m_mskeleton_58x57 (30)
        {
            165, 20
        }, //m_shoprack_165x20 (31)
        {
            20, 20
        }, //m_wrapicons_20x20 (32)
        {
            109, 28
        }, //m_hill_109x28 (33)
        {
            57, 53
        }, //m_kampania0_57x53 (34)
        {
            176, 17
        }, //m_shoptile2_176x17 (35)
        {
            33, 44
        }, //m_icocastle_33x44 (36)
        {
            39, 36
        }, //m_shopcannon_39x36 (37)
        {
            133, 21
        }, //m_txtwindow_133x21 (38)
        {
            26, 26
        }, //m_specialities_26x26 (39)
        {
            33, 40
        }, //m_icounits_33x40 (40)
        {
            51, 50
        }, //m_wmarrow2down_51x50 (41)
        {
            25, 49
        }, //m_icocamp_25x49 (42)
        {
            37, 32
        }, //m_shopgems2_37x32 (43)
        {
            32, 37
        }, //m_shopballista_32x37 (44)
        {
            43, 53
        }, //m_zaslonka2_43x53 (45)
        {
            46, 48
        }, //m_shopelf_46x48 (46)
        {
            45, 47
        }, //m_shoppal_45x47 (47)
        {
            24, 41
        }, //m_elix3_24x41 (48)
        {
            23, 42
        }, //m_elix2_23x42 (49)
        {
            30, 32
        }, //m_shopcatapult_30x32 (50)
        {
            31, 30
        }, //m_icocrystals_31x30 (51)
        {
            43, 43
        }, //m_achieveshadow2_43x43 (52)
        {
            55, 33
        }, //m_slogo_55x33 (53)
        {
            68, 26
        }, //m_shopprice_68x26 (54)
        {
            22, 40
        }, //m_elix1_22x40 (55)
        {
            21, 41
        }, //m_elix6_21x41 (56)
        {
            24, 35
        }, //m_icoelixirs_24x35 (57)
        {
            44, 36
        }, //m_loadingcatle_44x36 (58)
        {
            23, 34
        }, //m_elix8_23x34 (59)
        {
            22, 35
        }, //m_elix7_22x35 (60)
        {
            19, 40
        }, //m_elix4_19x40 (61)
        {
            34, 39
        }, //m_shopwarlock_34x39 (62)
        {
            36, 36
        }, //m_updateicon_36x36 (63)
        {
            36, 36
        }, //m_twittericon_36x36 (64)
        {
            36, 36
        }, //m_recommendicon_36x36 (65)
        {
            36, 36
        }, //m_profileicon_36x36 (66)
        {
            36, 36
        }, //m_playicon_36x36 (67)
        {
            36, 36
        }, //m_newsicon_36x36 (68)
        {
            36, 36
        }, //m_moregamesicon_36x36 (69)
        {
            36, 36
        }, //m_leaderboardsicon_36x36 (70)
        {
            36, 36
        }, //m_homeicon_36x36 (71)
        {
            36, 36
        }, //m_helpicon_36x36 (72)
        {
            36, 36
        }, //m_facebookicon_36x36 (73)
        {
            36, 36
        }, //m_billingicon_36x36 (74)
        {
            37, 35
        }, //m_mcastle_37x35 (75)
        {
            17, 38
        }, //m_elix5_17x38 (76)
        {
            15, 17
        }, //m_summaryicons_15x17 (77)
        {
            19, 33
        }, //m_elix2b_19x33 (78)
        {
            17, 24
        }, //m_wmflag_17x24 (79)
        {
            26, 23
        }, //m_shopgems1_26x23 (80)
        {
            40, 29
        }, //m_shopgates_40x29 (81)
        {
            34, 34
        }, //m_specialitywindow_34x34 (82)
        {
            18, 32
        }, //m_elix1b_18x32 (83)
        {
            37, 30
        }, //m_wmcastle_37x30 (84)
        {
            18, 30
        }, //m_elix3b_18x30 (85)
        {
            17, 31
        }, //m_elix4b_17x31 (86)
        {
            15, 17
        }, //m_wmtarcze_15x17 (87)
        {
            19, 52
        }, //m_zaslonka3_19x52 (88)
        {
            20, 48
        }, //m_shoptile3_20x48 (89)
        {
            21, 45
        }, //m_spinlight_21x45 (90)
        {
            55, 17
        }, //m_spinwskaznik_55x17 (91)
        {
            43, 21
        }, //m_wmarrowshadow_43x21 (92)
        {
            136, 6
        }, //m_achievtxt1_136x6 (93)
        {
            136, 6
        }, //m_achieveshadow_136x6 (94)
        {
            44, 17
        }, //m_wmcloudbig1_44x17 (95)
        {
            44, 17
        }, //m_cloudbig_44x17 (96)
        {
            44, 17
        }, //m_cloudbig3_44x17 (97)
        {
            38, 18
        }, //m_dziadowebrwi_38x18 (98)
        {
            19, 17
        }, //m_shopgems0_19x17 (99)
        {
            28, 23
        }, //m_wzorek_28x23 (100)
        {
            14, 14
        }, //m_strz_14x14 (101)
        {
            11, 53
        }, //m_zaslonka_11x53 (102)
        {
            27, 21
        }, //m_wmarrow2up_27x21 (103)
        {
            21, 26
        }, //m_wzorek2_21x26 (104)
        {
            11, 16
        }, //m_wrapscroll_11x16 (105)
        {
            37, 14
        }, //m_wmcloudsmall1_37x14 (106)
        {
            37, 14
        }, //m_cloudsmall_37x14 (107)
        {
            37, 14
        }, //m_cloudsmall3_37x14 (108)
        {
            17, 29
        }, //m_questionmark_17x29 (109)
        {
            27, 18
        }, //m_shoptile1_27x18 (110)
        {
            11, 14
        }, //m_icospecialities_11x14 (111)
        {
            22, 20
        }, //m_wmarrow2shop_22x20 (112)
        {
            12, 11
        }, //m_flag1_12x11 (113)
        {
            14, 14
        }, //m_notice_14x14 (114)
        {
            77, 5
        }, //m_pathf_77x5 (115)
        {
            64, 3
        }, //m_statistics_64x3 (116)
        {
            4, 91
        }, //m_shoptxtwinedge_4x91 (117)
        {
            66, 5
        }, //m_statisticsline_66x5 (118)
        {
            13, 8
        }, //m_flag2_13x8 (119)
        {
            10, 31
        }, //m_przewijka_10x31 (120)
        {
            21, 14
        }, //m_kursor_21x14 (121)
        {
            15, 19
        }, //m_padlock_15x19 (122)
        {
            4, 71
        }, //m_shoptxtwinedge2_4x71 (123)
        {
            17, 16
        }, //m_active_17x16 (124)
        {
            17, 15
        }, //m_castleicon_17x15 (125)
        {
            11, 16
        }, //m_wrapscrollmiddle_11x16 (126)
        {
            13, 13
        }, //m_wmarrow_13x13 (127)
        {
            13, 13
        }, //m_arrow2_13x13 (128)
        {
            7, 8
        }, //m_shoparrows_7x8 (129)
        {
            7, 7
        }, //m_sparkles_7x7 (130)
        {
            6, 24
        }, //m_achievtxt2_6x24 (131)
        {
            13, 11
        }, //m_icocrystal_13x11 (132)
        {
            9, 15
        }, //m_achiev_9x15 (133)
        {
            11, 11
        }, //m_icotower_11x11 (134)
        {
            7, 5
        }, //m_shoptxtwin_7x5 (135)
        {
            5, 9
        }, //m_zabki_5x9 (136)
        {
            10, 9
        }, //m_harrow_10x9 (137)
        {
            5, 5
        }, //m_shopscroll_5x5 (138)
        {
            5, 5
        }, //m_shopscrollup_5x5 (139)
        {
            5, 5
        }, //m_shopscrolldown_5x5 (140)
        {
            1, 7
        }, //m_loadingbar_1x7 (141)
        {
            1, 3
        }, //m_loading_1x3 (142)
        {
            176, 220
        }, //g_splashscreen_176x220 (143)
        {
            64, 51
        }, //g_fireelemental_64x51 (144)
        {
            182, 143
        }, //g_castle2_182x143 (145)
        {
            182, 136
        }, //g_castle3_182x136 (146)
        {
            182, 135
        }, //g_castle_182x135 (147)
        {
            50, 49
        }, //g_warlock_50x49 (148)
        {
            55, 49
        }, //g_iceelemental_55x49 (149)
        {
            47, 55
        }, //g_paladin_47x55 (150)
        {
            47, 43
        }, //g_sorcerer_47x43 (151)
        {
            48, 51
        }, //g_fxdeathmoney_48x51 (152)
        {
            79, 73
        }, //g_hydra_79x73 (153)
        {
            46, 47
        }, //g_elf_46x47 (154)
        {
            48, 41
        }, //g_deathknight_48x41 (155)
        {
            47, 37
        }, //g_skeleton_47x37 (156)
        {
            43, 39
        }, //g_archer_43x39 (157)
        {
            40, 26
        }, //g_road_40x26 (158)
        {
            40, 26
        }, //g_road3_40x26 (159)
        {
            40, 26
        }, //g_road2_40x26 (160)
        {
            37, 39
        }, //g_defender_37x39 (161)
        {
            56, 50
        }, //g_wiwerna_56x50 (162)
        {
            66, 55
        }, //g_dragon_66x55 (163)
        {
            44, 34
        }, //g_cannon_44x34 (164)
        {
            158, 66
        }, //g_fontbasic_158x66 (165)
        {
            107, 93
        }, //g_rock3_107x93 (166)
        {
            106, 92
        }, //g_rock1_106x92 (167)
        {
            40, 30
        }, //g_orc_40x30 (168)
        {
            54, 44
        }, //g_demon_54x44 (169)
        {
            112, 84
        }, //g_leavesbig_112x84 (170)
        {
            33, 71
        }, //g_portal_33x71 (171)
        {
            176, 36
        }, //g_pasekui_176x36 (172)
        {
            31, 29
        }, //g_catapult_31x29 (173)
        {
            56, 27
        }, //g_fxaura_56x27 (174)
        {
            53, 54
        }, //g_unitchoice_53x54 (175)
        {
            40, 32
        }, //g_witch_40x32 (176)
        {
            31, 33
        }, //g_ballistaanim_31x33 (177)
        {
            66, 76
        }, //g_tree3_66x76 (178)
        {
            7, 12
        }, //g_font_7x12 (179)
        {
            28, 25
        }, //g_waveheads_28x25 (180)
        {
            22, 20
        }, //g_fxice_22x20 (181)
        {
            142, 33
        }, //g_castleresist_142x33 (182)
        {
            42, 27
        }, //g_drake_42x27 (183)
        {
            176, 21
        }, //g_paperup_176x21 (184)
        {
            53, 66
        }, //g_tree1_53x66 (185)
        {
            34, 34
        }, //g_upgradeselection_34x34 (186)
        {
            16, 23
        }, //g_potions_16x23 (187)
        {
            149, 22
        }, //g_fontfr_149x22 (188)
        {
            36, 25
        }, //g_gates_36x25 (189)
        {
            119, 22
        }, //g_fontpt_119x22 (190)
        {
            55, 47
        }, //g_plant1_55x47 (191)
        {
            23, 28
        }, //g_ghost_23x28 (192)
        {
            84, 27
        }, //g_moneywindow_84x27 (193)
        {
            46, 24
        }, //g_waveboss_46x24 (194)
        {
            41, 53
        }, //g_plant2_41x53 (195)
        {
            44, 49
        }, //g_mushroom1_44x49 (196)
        {
            40, 26
        }, //g_tiles_40x26 (197)
        {
            40, 26
        }, //g_tiles3_40x26 (198)
        {
            40, 26
        }, //g_tiles2_40x26 (199)
        {
            40, 26
        }, //g_cursor_40x26 (200)
        {
            93, 22
        }, //g_fontit_93x22 (201)
        {
            47, 42
        }, //g_rock2_47x42 (202)
        {
            21, 23
        }, //g_dragonfx1_21x23 (203)
        {
            51, 37
        }, //g_skullstone1_51x37 (204)
        {
            85, 22
        }, //g_fontes_85x22 (205)
        {
            38, 49
        }, //g_mushroom2_38x49 (206)
        {
            50, 37
        }, //g_leavessmall_50x37 (207)
        {
            42, 39
        }, //g_rock4_42x39 (208)
        {
            17, 16
        }, //g_fxfire_17x16 (209)
        {
            9, 175
        }, //g_paperedge_9x175 (210)
        {
            27, 19
        }, //g_castleflag3_27x19 (211)
        {
            27, 19
        }, //g_castleflag2_27x19 (212)
        {
            27, 19
        }, //g_castleflag1_27x19 (213)
        {
            28, 44
        }, //g_stone1_28x44 (214)
        {
            33, 35
        }, //g_plant3_33x35 (215)
        {
            50, 22
        }, //g_fontde_50x22 (216)
        {
            33, 33
        }, //g_gravestone_33x33 (217)
        {
            32, 32
        }, //g_achievement_32x32 (218)
        {
            32, 32
        }, //g_achievement0_32x32 (219)
        {
            99, 5
        }, //g_resistline_99x5 (220)
        {
            24, 19
        }, //g_cannonfx_24x19 (221)
        {
            18, 16
        }, //g_iconsui_18x16 (222)
        {
            7, 9
        }, //g_numbers_7x9 (223)
        {
            7, 9
        }, //g_numbers2_7x9 (224)
        {
            27, 29
        }, //g_marker_27x29 (225)
        {
            19, 20
        }, //g_ballistafx_19x20 (226)
        {
            7, 12
        }, //g_fontpl_7x12 (227)
        {
            43, 16
        }, //g_lavalake_43x16 (228)
        {
            31, 22
        }, //g_pebbles_31x22 (229)
        {
            13, 13
        }, //g_statisticsicons_13x13 (230)
        {
            25, 26
        }, //g_skull_25x26 (231)
        {
            21, 10
        }, //g_fxpoison_21x10 (232)
        {
            26, 24
        }, //g_lava2_26x24 (233)
        {
            27, 23
        }, //g_rose1_27x23 (234)
        {
            23, 27
        }, //g_lava4_23x27 (235)
        {
            16, 12
        }, //g_catapultfx_16x12 (236)
        {
            24, 22
        }, //g_flowersw1_24x22 (237)
        {
            17, 14
        }, //g_hydrafx_17x14 (238)
        {
            13, 12
        }, //g_lvlstars_13x12 (239)
        {
            11, 14
        }, //g_wiwernafx_11x14 (240)
        {
            20, 22
        }, //g_rose2_20x22 (241)
        {
            23, 19
        }, //g_lava3_23x19 (242)
        {
            10, 10
        }, //g_bubblesanim_10x10 (243)
        {
            19, 20
        }, //g_strzalkatutorial_19x20 (244)
        {
            26, 14
        }, //g_lava1_26x14 (245)
        {
            21, 16
        }, //g_flowersw3_21x16 (246)
        {
            24, 13
        }, //g_flowersw2_24x13 (247)
        {
            15, 18
        }, //g_flowersw4_15x18 (248)
        {
            18, 10
        }, //g_arrow_18x10 (249)
        {
            16, 10
        }, //g_upgrade_16x10 (250)
        {
            18, 3
        }, //g_shadow_18x3 (251)
        {
            18, 3
        }, //g_shadows3_18x3 (252)
        {
            18, 3
        }, //g_shadows2_18x3 (253)
        {
            7, 9
        }, //g_poison_7x9 (254)
        {
            3, 20
        }, //g_separator_3x20 (255)
        {
            4, 4
        }, //g_dot_4x4 (256)
    };

    /**
     * Initialized to a zero-length array, so its length is 0 and indexing it with any value throws
     * ArrayIndexOutOfBoundsException until another array is assigned to the field. Because it is
     * public, static and not final, any code can assign that array. The empty initializer keeps
     * the field non-null, so a reader can check its length without first checking for null.
     */
    public static int[] objectIdMap = new int[]{};
}
