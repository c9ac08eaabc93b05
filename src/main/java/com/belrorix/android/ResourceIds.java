/*
 * Holds a fixed table of integer identifiers, grouped into static nested classes that act as
 * namespaces, so callers read a value as, for example, ResourceIds.string.a. No method is declared
 * anywhere in the file: each value is set by its field initialiser when its nested class is first
 * used, and nothing here reads it. Every value in one nested class shares the same top two bytes,
 * 0x7f followed by a byte that differs from class to class (0x01 for anim, 0x05 for color, up to
 * 0x15 for xml). As a result a value from one class never equals a value from another. Within a
 * class, the low 16 bits rise in runs of consecutive numbers separated by gaps, so arithmetic
 * between fields only holds inside one run.
 */
package com.belrorix.android;

/**
 * The outer class carries no state of its own and, being final, cannot be extended; all lookups go
 * through a nested class. Because every field is static but not final, none is a compile-time
 * constant. Callers therefore read each value from the class at run time rather than having it
 * copied into their own bytecode, and the fields cannot serve as case labels in a switch, so
 * comparisons must use if and ==. An assignment to one of these fields changes it for every later
 * reader.
 */
public final class ResourceIds {
    /**
     * Eight values, all beginning 0x7f01. Unlike the other groups, its fields carry longer names
     * ending in a capital from A to H, and declaration order matches ascending value order.
     */
    public static final class anim {
        /**
         * Worked number: 0x7f01001d is 2,130,771,997 in decimal (0x7f000000 = 2,130,706,432 plus
         * 0x01001d = 65,565). A leading byte of 0x7f keeps the sign bit clear, so every value in
         * the file is a positive int between 2,130,706,432 and 2,147,483,647.
         */
        public static int animLcA = 0x7f01001d;
        public static int animLcB = 0x7f01001e;
        /**
         * From here to animLcH the low halves run 0x2f to 0x34 with no gap; the 16 values 0x1f to
         * 0x2e, between animLcB (0x1e) and this field, belong to no field of this class.
         */
        public static int animLcC = 0x7f01002f;
        public static int animLcD = 0x7f010030;
        public static int animLcE = 0x7f010031;
        public static int animLcF = 0x7f010032;
        public static int animLcG = 0x7f010033;
        public static int animLcH = 0x7f010034;

    }

    /**
     * Fifty values with the prefix 0x7f05, declared a to z and then A to X. Declaration order
     * follows value order, so sorting the fields by value reproduces the source order.
     */
    public static final class color {
        /**
         * a to i fill 0x21 to 0x29 with no gap, so within this run each value is a plus the
         * field's position: e, for example, is 0x21 + 4 = 0x25.
         */
        public static int a = 0x7f050021;
        public static int b = 0x7f050022;
        public static int c = 0x7f050023;
        public static int d = 0x7f050024;
        public static int e = 0x7f050025;
        public static int f = 0x7f050026;
        public static int g = 0x7f050027;
        public static int h = 0x7f050028;
        public static int i = 0x7f050029;
        /**
         * The run breaks here, jumping from 0x29 to 0x3c. j through N then cover 0x3c to 0x5a, 31
         * consecutive values, so an offset taken from a must never be carried across from i to j.
         */
        public static int j = 0x7f05003c;
        public static int k = 0x7f05003d;
        public static int l = 0x7f05003e;
        public static int m = 0x7f05003f;
        public static int n = 0x7f050040;
        public static int o = 0x7f050041;
        public static int p = 0x7f050042;
        public static int q = 0x7f050043;
        public static int r = 0x7f050044;
        public static int s = 0x7f050045;
        public static int t = 0x7f050046;
        public static int u = 0x7f050047;
        public static int v = 0x7f050048;
        public static int w = 0x7f050049;
        public static int x = 0x7f05004a;
        public static int y = 0x7f05004b;
        public static int z = 0x7f05004c;
        public static int A = 0x7f05004d;
        public static int B = 0x7f05004e;
        public static int C = 0x7f05004f;
        public static int D = 0x7f050050;
        public static int E = 0x7f050051;
        public static int F = 0x7f050052;
        public static int G = 0x7f050053;
        public static int H = 0x7f050054;
        public static int I = 0x7f050055;
        public static int J = 0x7f050056;
        public static int K = 0x7f050057;
        public static int L = 0x7f050058;
        public static int M = 0x7f050059;
        public static int N = 0x7f05005a;
        /**
         * O, P and Q form a short run at 0x99 to 0x9b; the 62 values from 0x5b to 0x98, after N,
         * match no field in this class.
         */
        public static int O = 0x7f050099;
        public static int P = 0x7f05009a;
        public static int Q = 0x7f05009b;
        /**
         * From R onward every value stands on its own or in a tiny run (0x2f3, then 0x32b to
         * 0x32d, 0x339, 0x348, 0x34b). Treat these fields as separate constants, not as members of
         * a range.
         */
        public static int R = 0x7f0502f3;
        public static int S = 0x7f05032b;
        public static int T = 0x7f05032c;
        public static int U = 0x7f05032d;
        public static int V = 0x7f050339;
        public static int W = 0x7f050348;
        public static int X = 0x7f05034b;

    }

    /**
     * 87 values with the prefix 0x7f06, declared in the order a to z, A to Z, a0 to z0, then A0 to
     * I0, which is also ascending value order.
     */
    public static final class dimen {
        /**
         * a through H0, the first 86 fields, fill 0x92 to 0xe7 without a gap. A field's value is
         * therefore 0x7f060092 plus its position in that naming order: A is position 26 and holds
         * 0x92 + 26 = 0xac, and a0 is position 52 and holds 0xc6.
         */
        public static int a = 0x7f060092;
        public static int b = 0x7f060093;
        public static int c = 0x7f060094;
        public static int d = 0x7f060095;
        public static int e = 0x7f060096;
        public static int f = 0x7f060097;
        public static int g = 0x7f060098;
        public static int h = 0x7f060099;
        public static int i = 0x7f06009a;
        public static int j = 0x7f06009b;
        public static int k = 0x7f06009c;
        public static int l = 0x7f06009d;
        public static int m = 0x7f06009e;
        public static int n = 0x7f06009f;
        public static int o = 0x7f0600a0;
        public static int p = 0x7f0600a1;
        public static int q = 0x7f0600a2;
        public static int r = 0x7f0600a3;
        public static int s = 0x7f0600a4;
        public static int t = 0x7f0600a5;
        public static int u = 0x7f0600a6;
        public static int v = 0x7f0600a7;
        public static int w = 0x7f0600a8;
        public static int x = 0x7f0600a9;
        public static int y = 0x7f0600aa;
        public static int z = 0x7f0600ab;
        /**
         * Capital letters continue the same run straight after z (0xab), so the upper-case names
         * do not start a new range in this class.
         */
        public static int A = 0x7f0600ac;
        public static int B = 0x7f0600ad;
        public static int C = 0x7f0600ae;
        public static int D = 0x7f0600af;
        public static int E = 0x7f0600b0;
        public static int F = 0x7f0600b1;
        public static int G = 0x7f0600b2;
        public static int H = 0x7f0600b3;
        public static int I = 0x7f0600b4;
        public static int J = 0x7f0600b5;
        public static int K = 0x7f0600b6;
        public static int L = 0x7f0600b7;
        public static int M = 0x7f0600b8;
        public static int N = 0x7f0600b9;
        public static int O = 0x7f0600ba;
        public static int P = 0x7f0600bb;
        public static int Q = 0x7f0600bc;
        public static int R = 0x7f0600bd;
        public static int S = 0x7f0600be;
        public static int T = 0x7f0600bf;
        public static int U = 0x7f0600c0;
        public static int V = 0x7f0600c1;
        public static int W = 0x7f0600c2;
        public static int X = 0x7f0600c3;
        public static int Y = 0x7f0600c4;
        public static int Z = 0x7f0600c5;
        /**
         * a0 at 0xc6 follows Z at 0xc5 directly. The digit suffix only marks the third pass
         * through the alphabet and does not break the run.
         */
        public static int a0 = 0x7f0600c6;
        public static int b0 = 0x7f0600c7;
        public static int c0 = 0x7f0600c8;
        public static int d0 = 0x7f0600c9;
        public static int e0 = 0x7f0600ca;
        public static int f0 = 0x7f0600cb;
        public static int g0 = 0x7f0600cc;
        public static int h0 = 0x7f0600cd;
        public static int i0 = 0x7f0600ce;
        public static int j0 = 0x7f0600cf;
        public static int k0 = 0x7f0600d0;
        public static int l0 = 0x7f0600d1;
        public static int m0 = 0x7f0600d2;
        public static int n0 = 0x7f0600d3;
        public static int o0 = 0x7f0600d4;
        public static int p0 = 0x7f0600d5;
        public static int q0 = 0x7f0600d6;
        public static int r0 = 0x7f0600d7;
        public static int s0 = 0x7f0600d8;
        public static int t0 = 0x7f0600d9;
        public static int u0 = 0x7f0600da;
        public static int v0 = 0x7f0600db;
        public static int w0 = 0x7f0600dc;
        public static int x0 = 0x7f0600dd;
        public static int y0 = 0x7f0600de;
        public static int z0 = 0x7f0600df;
        /**
         * A0 to H0 close the unbroken run at 0xe7; only eight capitals appear in this pass before
         * I0.
         */
        public static int A0 = 0x7f0600e0;
        public static int B0 = 0x7f0600e1;
        public static int C0 = 0x7f0600e2;
        public static int D0 = 0x7f0600e3;
        public static int E0 = 0x7f0600e4;
        public static int F0 = 0x7f0600e5;
        public static int G0 = 0x7f0600e6;
        public static int H0 = 0x7f0600e7;
        /**
         * I0 is the one value outside the run, jumping from 0xe7 to 0x374, so it cannot be reached
         * by adding a position to a.
         */
        public static int I0 = 0x7f060374;

    }

    /**
     * 254 values with the prefix 0x7f07. Source order does not match value order at the start: A
     * to Z are listed first, though their values lie above a to z, and the lower-case fields then
     * alternate with their 0-suffixed partners. Ascending value order runs a to z, A to Z, a0 to
     * z0, then A0 onward.
     */
    public static final class drawable {
        /**
         * A holds 0x9f, one above z (0x9e), and A to Z fill 0x9f to 0xb8. Sorting by value
         * therefore moves this whole block after the lower-case block declared further down.
         */
        public static int A = 0x7f07009f;
        public static int B = 0x7f0700a0;
        public static int C = 0x7f0700a1;
        public static int D = 0x7f0700a2;
        public static int E = 0x7f0700a3;
        public static int F = 0x7f0700a4;
        public static int G = 0x7f0700a5;
        public static int H = 0x7f0700a6;
        public static int I = 0x7f0700a7;
        public static int J = 0x7f0700a8;
        public static int K = 0x7f0700a9;
        public static int L = 0x7f0700aa;
        public static int M = 0x7f0700ab;
        public static int N = 0x7f0700ac;
        public static int O = 0x7f0700ad;
        public static int P = 0x7f0700ae;
        public static int Q = 0x7f0700af;
        public static int R = 0x7f0700b0;
        public static int S = 0x7f0700b1;
        public static int T = 0x7f0700b2;
        public static int U = 0x7f0700b3;
        public static int V = 0x7f0700b4;
        public static int W = 0x7f0700b5;
        public static int X = 0x7f0700b6;
        public static int Y = 0x7f0700b7;
        public static int Z = 0x7f0700b8;
        /**
         * a is the smallest value in the class at 0x85. a to z fill 0x85 to 0x9e and a0 to z0 fill
         * 0xb9 to 0xd2, so each pair declared side by side is 52 apart: a0 - a = 0xb9 - 0x85 =
         * 0x34.
         */
        public static int a = 0x7f070085;
        public static int a0 = 0x7f0700b9;
        public static int b = 0x7f070086;
        public static int b0 = 0x7f0700ba;
        public static int c = 0x7f070087;
        public static int c0 = 0x7f0700bb;
        public static int d = 0x7f070088;
        public static int d0 = 0x7f0700bc;
        public static int e = 0x7f070089;
        public static int e0 = 0x7f0700bd;
        public static int f = 0x7f07008a;
        public static int f0 = 0x7f0700be;
        public static int g = 0x7f07008b;
        public static int g0 = 0x7f0700bf;
        public static int h = 0x7f07008c;
        public static int h0 = 0x7f0700c0;
        public static int i = 0x7f07008d;
        public static int i0 = 0x7f0700c1;
        public static int j = 0x7f07008e;
        public static int j0 = 0x7f0700c2;
        public static int k = 0x7f07008f;
        public static int k0 = 0x7f0700c3;
        public static int l = 0x7f070090;
        public static int l0 = 0x7f0700c4;
        public static int m = 0x7f070091;
        public static int m0 = 0x7f0700c5;
        public static int n = 0x7f070092;
        public static int n0 = 0x7f0700c6;
        public static int o = 0x7f070093;
        public static int o0 = 0x7f0700c7;
        public static int p = 0x7f070094;
        public static int p0 = 0x7f0700c8;
        public static int q = 0x7f070095;
        public static int q0 = 0x7f0700c9;
        public static int r = 0x7f070096;
        public static int r0 = 0x7f0700ca;
        public static int s = 0x7f070097;
        public static int s0 = 0x7f0700cb;
        public static int t = 0x7f070098;
        public static int t0 = 0x7f0700cc;
        public static int u = 0x7f070099;
        public static int u0 = 0x7f0700cd;
        public static int v = 0x7f07009a;
        public static int v0 = 0x7f0700ce;
        public static int w = 0x7f07009b;
        public static int w0 = 0x7f0700cf;
        public static int x = 0x7f07009c;
        public static int x0 = 0x7f0700d0;
        public static int y = 0x7f07009d;
        public static int y0 = 0x7f0700d1;
        public static int z = 0x7f07009e;
        public static int z0 = 0x7f0700d2;
        /**
         * A0 to G0 carry the run on to 0xd9, so from a through G0 the 85 values 0x85 to 0xd9 are
         * consecutive.
         */
        public static int A0 = 0x7f0700d3;
        public static int B0 = 0x7f0700d4;
        public static int C0 = 0x7f0700d5;
        public static int D0 = 0x7f0700d6;
        public static int E0 = 0x7f0700d7;
        public static int F0 = 0x7f0700d8;
        public static int G0 = 0x7f0700d9;
        /**
         * H0 jumps from 0xd9 to 0xfc, and the gaps after it are small but frequent: 0xfd, 0xfe,
         * 0x102 and 0x121 to 0x126, among others, match no field. From here on, look each value up
         * by name rather than computing it.
         */
        public static int H0 = 0x7f0700fc;
        public static int I0 = 0x7f0700ff;
        public static int J0 = 0x7f070100;
        public static int K0 = 0x7f070101;
        public static int L0 = 0x7f070103;
        public static int M0 = 0x7f070104;
        public static int N0 = 0x7f070105;
        public static int O0 = 0x7f070106;
        public static int P0 = 0x7f070107;
        public static int Q0 = 0x7f070108;
        public static int R0 = 0x7f070109;
        public static int S0 = 0x7f07010a;
        public static int T0 = 0x7f07010b;
        public static int U0 = 0x7f07010c;
        public static int V0 = 0x7f07010d;
        public static int W0 = 0x7f07010e;
        public static int X0 = 0x7f07010f;
        public static int Y0 = 0x7f070110;
        public static int Z0 = 0x7f070111;
        public static int a1 = 0x7f070112;
        public static int b1 = 0x7f070113;
        public static int c1 = 0x7f070114;
        public static int d1 = 0x7f070115;
        public static int e1 = 0x7f070116;
        public static int f1 = 0x7f070117;
        public static int g1 = 0x7f070118;
        public static int h1 = 0x7f070119;
        public static int i1 = 0x7f07011a;
        public static int j1 = 0x7f07011b;
        public static int k1 = 0x7f07011c;
        public static int l1 = 0x7f07011d;
        public static int m1 = 0x7f07011e;
        public static int n1 = 0x7f07011f;
        public static int o1 = 0x7f070120;
        public static int p1 = 0x7f070127;
        public static int q1 = 0x7f070128;
        public static int r1 = 0x7f070129;
        public static int s1 = 0x7f07012a;
        public static int t1 = 0x7f07012b;
        public static int u1 = 0x7f07012e;
        public static int v1 = 0x7f07012f;
        public static int w1 = 0x7f070130;
        public static int x1 = 0x7f070131;
        public static int y1 = 0x7f070132;
        public static int z1 = 0x7f070133;
        public static int A1 = 0x7f070134;
        public static int B1 = 0x7f070135;
        public static int C1 = 0x7f070136;
        public static int D1 = 0x7f070137;
        public static int E1 = 0x7f070138;
        public static int F1 = 0x7f070139;
        public static int G1 = 0x7f07013a;
        public static int H1 = 0x7f07013b;
        public static int I1 = 0x7f07013c;
        public static int J1 = 0x7f07013d;
        public static int K1 = 0x7f07013e;
        public static int L1 = 0x7f07013f;
        public static int M1 = 0x7f070140;
        public static int N1 = 0x7f070141;
        public static int O1 = 0x7f070142;
        public static int P1 = 0x7f070143;
        public static int Q1 = 0x7f070144;
        public static int R1 = 0x7f070145;
        /**
         * S1 skips 0x146, and W1 further down skips 0x14b to 0x14d; each such hole splits the
         * values into shorter runs.
         */
        public static int S1 = 0x7f070147;
        public static int T1 = 0x7f070148;
        public static int U1 = 0x7f070149;
        public static int V1 = 0x7f07014a;
        public static int W1 = 0x7f07014e;
        public static int X1 = 0x7f07014f;
        public static int Y1 = 0x7f070154;
        public static int Z1 = 0x7f070155;
        public static int a2 = 0x7f070156;
        public static int b2 = 0x7f070157;
        public static int c2 = 0x7f070158;
        public static int d2 = 0x7f070159;
        public static int e2 = 0x7f07015a;
        public static int f2 = 0x7f07015b;
        public static int g2 = 0x7f07015c;
        public static int h2 = 0x7f07015d;
        public static int i2 = 0x7f07015e;
        public static int j2 = 0x7f07015f;
        public static int k2 = 0x7f070161;
        public static int l2 = 0x7f070162;
        public static int m2 = 0x7f070163;
        public static int n2 = 0x7f070164;
        public static int o2 = 0x7f070165;
        public static int p2 = 0x7f070166;
        public static int q2 = 0x7f070167;
        public static int r2 = 0x7f070168;
        public static int s2 = 0x7f070169;
        public static int t2 = 0x7f07016a;
        public static int u2 = 0x7f07016b;
        public static int v2 = 0x7f07016c;
        public static int w2 = 0x7f07016d;
        public static int x2 = 0x7f07016e;
        public static int y2 = 0x7f07016f;
        public static int z2 = 0x7f070170;
        public static int A2 = 0x7f070171;
        public static int B2 = 0x7f070172;
        public static int C2 = 0x7f070173;
        public static int D2 = 0x7f070174;
        public static int E2 = 0x7f070175;
        public static int F2 = 0x7f070176;
        public static int G2 = 0x7f070177;
        public static int H2 = 0x7f070178;
        public static int I2 = 0x7f070179;
        /**
         * J2 skips 0x17a; the fields before and after it otherwise step by one.
         */
        public static int J2 = 0x7f07017b;
        public static int K2 = 0x7f07017c;
        public static int L2 = 0x7f07017d;
        public static int M2 = 0x7f07017e;
        public static int N2 = 0x7f07017f;
        public static int O2 = 0x7f070180;
        public static int P2 = 0x7f070181;
        public static int Q2 = 0x7f070182;
        public static int R2 = 0x7f070183;
        public static int S2 = 0x7f070184;
        public static int T2 = 0x7f070185;
        public static int U2 = 0x7f070186;
        public static int V2 = 0x7f070187;
        public static int W2 = 0x7f070188;
        public static int X2 = 0x7f070189;
        public static int Y2 = 0x7f07018a;
        public static int Z2 = 0x7f07018b;
        public static int a3 = 0x7f07018c;
        public static int b3 = 0x7f07018d;
        public static int c3 = 0x7f07018e;
        public static int d3 = 0x7f07018f;
        public static int e3 = 0x7f070190;
        public static int f3 = 0x7f070191;
        public static int g3 = 0x7f070192;
        public static int h3 = 0x7f070193;
        public static int i3 = 0x7f070194;
        public static int j3 = 0x7f070195;
        public static int k3 = 0x7f070196;
        public static int l3 = 0x7f070197;
        public static int m3 = 0x7f070198;
        public static int n3 = 0x7f070199;
        public static int o3 = 0x7f07019a;
        public static int p3 = 0x7f07019b;
        public static int q3 = 0x7f07019c;
        public static int r3 = 0x7f07019d;
        public static int s3 = 0x7f07019e;
        public static int t3 = 0x7f07019f;
        public static int u3 = 0x7f0701a0;
        public static int v3 = 0x7f0701a1;
        /**
         * w3 skips 0x1a2 and starts a run that ends at D3 (0x1aa).
         */
        public static int w3 = 0x7f0701a3;
        public static int x3 = 0x7f0701a4;
        public static int y3 = 0x7f0701a5;
        public static int z3 = 0x7f0701a6;
        public static int A3 = 0x7f0701a7;
        public static int B3 = 0x7f0701a8;
        public static int C3 = 0x7f0701a9;
        public static int D3 = 0x7f0701aa;
        /**
         * E3 starts the last block after the widest gap in the class. D3 ends at 0x1aa and E3
         * begins at 0x1f3, so 72 values have no field here; E3 to R3 then run 0x1f3 to 0x200
         * without a break.
         */
        public static int E3 = 0x7f0701f3;
        public static int F3 = 0x7f0701f4;
        public static int G3 = 0x7f0701f5;
        public static int H3 = 0x7f0701f6;
        public static int I3 = 0x7f0701f7;
        public static int J3 = 0x7f0701f8;
        public static int K3 = 0x7f0701f9;
        public static int L3 = 0x7f0701fa;
        public static int M3 = 0x7f0701fb;
        public static int N3 = 0x7f0701fc;
        public static int O3 = 0x7f0701fd;
        public static int P3 = 0x7f0701fe;
        public static int Q3 = 0x7f0701ff;
        public static int R3 = 0x7f070200;
        /**
         * S3 skips 0x201, and S3 and T3 end the class at 0x203.
         */
        public static int S3 = 0x7f070202;
        public static int T3 = 0x7f070203;

    }

    /**
     * A single value whose low 16 bits are zero, the first entry under the prefix 0x7f08.
     */
    public static final class font {
        public static int a = 0x7f080000;

    }

    /**
     * 364 values with the prefix 0x7f09, the largest group in the file. It is laid out like
     * drawable: A to Z are declared first, then lower-case names alternate with 0-suffixed ones,
     * while ascending value order is a to z, A to Z, a0 to z0, then A0 onward.
     */
    public static final class id {
        /**
         * A to Z fill 0x9e to 0xb7 without a gap; A sits one above z (0x9d).
         */
        public static int A = 0x7f09009e;
        public static int B = 0x7f09009f;
        public static int C = 0x7f0900a0;
        public static int D = 0x7f0900a1;
        public static int E = 0x7f0900a2;
        public static int F = 0x7f0900a3;
        public static int G = 0x7f0900a4;
        public static int H = 0x7f0900a5;
        public static int I = 0x7f0900a6;
        public static int J = 0x7f0900a7;
        public static int K = 0x7f0900a8;
        public static int L = 0x7f0900a9;
        public static int M = 0x7f0900aa;
        public static int N = 0x7f0900ab;
        public static int O = 0x7f0900ac;
        public static int P = 0x7f0900ad;
        public static int Q = 0x7f0900ae;
        public static int R = 0x7f0900af;
        public static int S = 0x7f0900b0;
        public static int T = 0x7f0900b1;
        public static int U = 0x7f0900b2;
        public static int V = 0x7f0900b3;
        public static int W = 0x7f0900b4;
        public static int X = 0x7f0900b5;
        public static int Y = 0x7f0900b6;
        public static int Z = 0x7f0900b7;
        /**
         * The lower-case run is sparse at its start: a is 0x39, b is 0x4f and c is 0x58. Only from
         * m (0x90) do the values step by one, up to z at 0x9d, so differences between the early
         * lower-case fields follow no rule.
         */
        public static int a = 0x7f090039;
        /**
         * a0 at 0xb8 follows Z directly, and a0 to d0 run to 0xbb; e0 then jumps to 0xc1.
         */
        public static int a0 = 0x7f0900b8;
        public static int b = 0x7f09004f;
        public static int b0 = 0x7f0900b9;
        public static int c = 0x7f090058;
        public static int c0 = 0x7f0900ba;
        public static int d = 0x7f09005b;
        public static int d0 = 0x7f0900bb;
        public static int e = 0x7f09005f;
        public static int e0 = 0x7f0900c1;
        public static int f = 0x7f090078;
        public static int f0 = 0x7f0900c2;
        public static int g = 0x7f090079;
        public static int g0 = 0x7f0900c3;
        public static int h = 0x7f09007a;
        public static int h0 = 0x7f0900c4;
        public static int i = 0x7f090083;
        public static int i0 = 0x7f0900c5;
        public static int j = 0x7f090084;
        public static int j0 = 0x7f0900c6;
        public static int k = 0x7f090085;
        public static int k0 = 0x7f0900c7;
        public static int l = 0x7f090086;
        public static int l0 = 0x7f0900c8;
        public static int m = 0x7f090090;
        public static int m0 = 0x7f0900d2;
        public static int n = 0x7f090091;
        public static int n0 = 0x7f0900dc;
        public static int o = 0x7f090092;
        public static int o0 = 0x7f0900dd;
        public static int p = 0x7f090093;
        public static int p0 = 0x7f0900de;
        public static int q = 0x7f090094;
        public static int q0 = 0x7f0900e5;
        public static int r = 0x7f090095;
        public static int r0 = 0x7f0900e8;
        public static int s = 0x7f090096;
        public static int s0 = 0x7f0900e9;
        public static int t = 0x7f090097;
        public static int t0 = 0x7f0900ed;
        public static int u = 0x7f090098;
        public static int u0 = 0x7f0900f0;
        public static int v = 0x7f090099;
        public static int v0 = 0x7f0900f1;
        public static int w = 0x7f09009a;
        public static int w0 = 0x7f0900f2;
        public static int x = 0x7f09009b;
        public static int x0 = 0x7f0900f3;
        public static int y = 0x7f09009c;
        public static int y0 = 0x7f0900f4;
        public static int z = 0x7f09009d;
        public static int z0 = 0x7f0900f5;
        public static int A0 = 0x7f0900f6;
        /**
         * B0 leaves the dense stretch, jumping from A0 at 0xf6 to 0x109; C0 and D0 that follow are
         * also spaced apart.
         */
        public static int B0 = 0x7f090109;
        public static int C0 = 0x7f09010b;
        public static int D0 = 0x7f090126;
        public static int E0 = 0x7f09012e;
        public static int F0 = 0x7f09012f;
        public static int G0 = 0x7f090130;
        public static int H0 = 0x7f090131;
        public static int I0 = 0x7f090132;
        public static int J0 = 0x7f090133;
        public static int K0 = 0x7f090134;
        public static int L0 = 0x7f090138;
        public static int M0 = 0x7f090146;
        public static int N0 = 0x7f090148;
        public static int O0 = 0x7f09015b;
        public static int P0 = 0x7f090161;
        public static int Q0 = 0x7f090163;
        public static int R0 = 0x7f090164;
        public static int S0 = 0x7f090165;
        public static int T0 = 0x7f090166;
        public static int U0 = 0x7f090167;
        public static int V0 = 0x7f090168;
        public static int W0 = 0x7f09016b;
        public static int X0 = 0x7f090170;
        public static int Y0 = 0x7f090175;
        public static int Z0 = 0x7f090176;
        public static int a1 = 0x7f090177;
        public static int b1 = 0x7f090179;
        public static int c1 = 0x7f09017a;
        /**
         * d1 to u1 form a run from 0x17f to 0x190, and v1 then skips 0x191.
         */
        public static int d1 = 0x7f09017f;
        public static int e1 = 0x7f090180;
        public static int f1 = 0x7f090181;
        public static int g1 = 0x7f090182;
        public static int h1 = 0x7f090183;
        public static int i1 = 0x7f090184;
        public static int j1 = 0x7f090185;
        public static int k1 = 0x7f090186;
        public static int l1 = 0x7f090187;
        public static int m1 = 0x7f090188;
        public static int n1 = 0x7f090189;
        public static int o1 = 0x7f09018a;
        public static int p1 = 0x7f09018b;
        public static int q1 = 0x7f09018c;
        public static int r1 = 0x7f09018d;
        public static int s1 = 0x7f09018e;
        public static int t1 = 0x7f09018f;
        public static int u1 = 0x7f090190;
        public static int v1 = 0x7f090192;
        public static int w1 = 0x7f090193;
        public static int x1 = 0x7f090194;
        public static int y1 = 0x7f090195;
        public static int z1 = 0x7f090196;
        public static int A1 = 0x7f090197;
        public static int B1 = 0x7f090198;
        public static int C1 = 0x7f090199;
        public static int D1 = 0x7f09019a;
        public static int E1 = 0x7f09019b;
        public static int F1 = 0x7f09019c;
        public static int G1 = 0x7f09019d;
        public static int H1 = 0x7f09019e;
        public static int I1 = 0x7f09019f;
        public static int J1 = 0x7f0901a0;
        public static int K1 = 0x7f0901a1;
        public static int L1 = 0x7f0901a2;
        public static int M1 = 0x7f0901a3;
        public static int N1 = 0x7f0901a4;
        public static int O1 = 0x7f0901a5;
        public static int P1 = 0x7f0901a6;
        public static int Q1 = 0x7f0901a7;
        public static int R1 = 0x7f0901a8;
        public static int S1 = 0x7f0901ab;
        public static int T1 = 0x7f0901ac;
        public static int U1 = 0x7f0901ad;
        public static int V1 = 0x7f0901ae;
        public static int W1 = 0x7f0901af;
        public static int X1 = 0x7f0901b0;
        public static int Y1 = 0x7f0901b1;
        public static int Z1 = 0x7f0901b2;
        public static int a2 = 0x7f0901b3;
        public static int b2 = 0x7f0901b4;
        public static int c2 = 0x7f0901b7;
        public static int d2 = 0x7f0901b8;
        public static int e2 = 0x7f0901b9;
        public static int f2 = 0x7f0901ba;
        public static int g2 = 0x7f0901bb;
        public static int h2 = 0x7f0901bc;
        public static int i2 = 0x7f0901c0;
        public static int j2 = 0x7f0901c7;
        public static int k2 = 0x7f0901c8;
        public static int l2 = 0x7f0901c9;
        public static int m2 = 0x7f0901ca;
        public static int n2 = 0x7f0901cb;
        public static int o2 = 0x7f0901cc;
        public static int p2 = 0x7f0901cd;
        public static int q2 = 0x7f0901ce;
        public static int r2 = 0x7f0901cf;
        public static int s2 = 0x7f0901d0;
        public static int t2 = 0x7f0901d1;
        public static int u2 = 0x7f0901d2;
        public static int v2 = 0x7f0901d3;
        /**
         * w2 jumps from 0x1d3 to 0x211, so the 61 values between v2 and w2 match no field in this
         * class.
         */
        public static int w2 = 0x7f090211;
        public static int x2 = 0x7f090212;
        public static int y2 = 0x7f090213;
        public static int z2 = 0x7f09021b;
        public static int A2 = 0x7f09021f;
        public static int B2 = 0x7f090239;
        public static int C2 = 0x7f09023a;
        public static int D2 = 0x7f09023b;
        public static int E2 = 0x7f09023c;
        public static int F2 = 0x7f09023d;
        public static int G2 = 0x7f09023e;
        public static int H2 = 0x7f09023f;
        public static int I2 = 0x7f090240;
        public static int J2 = 0x7f09024d;
        public static int K2 = 0x7f09024e;
        public static int L2 = 0x7f09024f;
        public static int M2 = 0x7f090252;
        public static int N2 = 0x7f090253;
        public static int O2 = 0x7f090254;
        public static int P2 = 0x7f090255;
        public static int Q2 = 0x7f090257;
        public static int R2 = 0x7f090258;
        public static int S2 = 0x7f090259;
        public static int T2 = 0x7f09025a;
        public static int U2 = 0x7f090264;
        public static int V2 = 0x7f090265;
        public static int W2 = 0x7f090266;
        public static int X2 = 0x7f090267;
        public static int Y2 = 0x7f09026a;
        public static int Z2 = 0x7f09026b;
        public static int a3 = 0x7f09026c;
        public static int b3 = 0x7f09026d;
        public static int c3 = 0x7f090270;
        public static int d3 = 0x7f090272;
        public static int e3 = 0x7f090273;
        public static int f3 = 0x7f090274;
        public static int g3 = 0x7f090279;
        public static int h3 = 0x7f090280;
        public static int i3 = 0x7f090281;
        public static int j3 = 0x7f090282;
        public static int k3 = 0x7f090283;
        public static int l3 = 0x7f090284;
        public static int m3 = 0x7f090285;
        public static int n3 = 0x7f090286;
        public static int o3 = 0x7f090290;
        public static int p3 = 0x7f090291;
        public static int q3 = 0x7f090292;
        public static int r3 = 0x7f090296;
        public static int s3 = 0x7f09029b;
        public static int t3 = 0x7f09029e;
        public static int u3 = 0x7f0902ae;
        public static int v3 = 0x7f0902b7;
        public static int w3 = 0x7f0902b8;
        public static int x3 = 0x7f0902b9;
        public static int y3 = 0x7f0902ba;
        public static int z3 = 0x7f0902bb;
        public static int A3 = 0x7f0902ce;
        public static int B3 = 0x7f0902cf;
        public static int C3 = 0x7f0902d4;
        public static int D3 = 0x7f0902d7;
        public static int E3 = 0x7f0902d8;
        public static int F3 = 0x7f0902d9;
        public static int G3 = 0x7f0902da;
        public static int H3 = 0x7f0902db;
        public static int I3 = 0x7f0902dc;
        public static int J3 = 0x7f0902dd;
        public static int K3 = 0x7f0902de;
        public static int L3 = 0x7f0902df;
        public static int M3 = 0x7f0902e0;
        public static int N3 = 0x7f0902e1;
        public static int O3 = 0x7f0902e2;
        public static int P3 = 0x7f0902eb;
        public static int Q3 = 0x7f0902ed;
        public static int R3 = 0x7f0902ee;
        public static int S3 = 0x7f0902f5;
        public static int T3 = 0x7f0902f6;
        public static int U3 = 0x7f090306;
        public static int V3 = 0x7f090308;
        public static int W3 = 0x7f09030c;
        public static int X3 = 0x7f09030f;
        public static int Y3 = 0x7f090310;
        /**
         * Z3 opens the longest run in this class: Z3, a4 to z4, A4 to Z4, a5 to z5, A5 and B5, 81
         * fields in all, fill 0x31d to 0x36d (0x31d + 80).
         */
        public static int Z3 = 0x7f09031d;
        public static int a4 = 0x7f09031e;
        public static int b4 = 0x7f09031f;
        public static int c4 = 0x7f090320;
        public static int d4 = 0x7f090321;
        public static int e4 = 0x7f090322;
        public static int f4 = 0x7f090323;
        public static int g4 = 0x7f090324;
        public static int h4 = 0x7f090325;
        public static int i4 = 0x7f090326;
        public static int j4 = 0x7f090327;
        public static int k4 = 0x7f090328;
        public static int l4 = 0x7f090329;
        public static int m4 = 0x7f09032a;
        public static int n4 = 0x7f09032b;
        public static int o4 = 0x7f09032c;
        public static int p4 = 0x7f09032d;
        public static int q4 = 0x7f09032e;
        public static int r4 = 0x7f09032f;
        public static int s4 = 0x7f090330;
        public static int t4 = 0x7f090331;
        public static int u4 = 0x7f090332;
        public static int v4 = 0x7f090333;
        public static int w4 = 0x7f090334;
        public static int x4 = 0x7f090335;
        public static int y4 = 0x7f090336;
        public static int z4 = 0x7f090337;
        public static int A4 = 0x7f090338;
        public static int B4 = 0x7f090339;
        public static int C4 = 0x7f09033a;
        public static int D4 = 0x7f09033b;
        public static int E4 = 0x7f09033c;
        public static int F4 = 0x7f09033d;
        public static int G4 = 0x7f09033e;
        public static int H4 = 0x7f09033f;
        public static int I4 = 0x7f090340;
        public static int J4 = 0x7f090341;
        public static int K4 = 0x7f090342;
        public static int L4 = 0x7f090343;
        public static int M4 = 0x7f090344;
        public static int N4 = 0x7f090345;
        public static int O4 = 0x7f090346;
        public static int P4 = 0x7f090347;
        public static int Q4 = 0x7f090348;
        public static int R4 = 0x7f090349;
        public static int S4 = 0x7f09034a;
        public static int T4 = 0x7f09034b;
        public static int U4 = 0x7f09034c;
        public static int V4 = 0x7f09034d;
        public static int W4 = 0x7f09034e;
        public static int X4 = 0x7f09034f;
        public static int Y4 = 0x7f090350;
        public static int Z4 = 0x7f090351;
        public static int a5 = 0x7f090352;
        public static int b5 = 0x7f090353;
        public static int c5 = 0x7f090354;
        public static int d5 = 0x7f090355;
        public static int e5 = 0x7f090356;
        public static int f5 = 0x7f090357;
        public static int g5 = 0x7f090358;
        public static int h5 = 0x7f090359;
        public static int i5 = 0x7f09035a;
        public static int j5 = 0x7f09035b;
        public static int k5 = 0x7f09035c;
        public static int l5 = 0x7f09035d;
        public static int m5 = 0x7f09035e;
        public static int n5 = 0x7f09035f;
        public static int o5 = 0x7f090360;
        public static int p5 = 0x7f090361;
        public static int q5 = 0x7f090362;
        public static int r5 = 0x7f090363;
        public static int s5 = 0x7f090364;
        public static int t5 = 0x7f090365;
        public static int u5 = 0x7f090366;
        public static int v5 = 0x7f090367;
        public static int w5 = 0x7f090368;
        public static int x5 = 0x7f090369;
        public static int y5 = 0x7f09036a;
        public static int z5 = 0x7f09036b;
        public static int A5 = 0x7f09036c;
        public static int B5 = 0x7f09036d;
        /**
         * C5 resumes after 0x36e to 0x371 are skipped; C5 to I5 then run 0x372 to 0x378.
         */
        public static int C5 = 0x7f090372;
        public static int D5 = 0x7f090373;
        public static int E5 = 0x7f090374;
        public static int F5 = 0x7f090375;
        public static int G5 = 0x7f090376;
        public static int H5 = 0x7f090377;
        public static int I5 = 0x7f090378;
        public static int J5 = 0x7f09037c;
        public static int K5 = 0x7f09037e;
        public static int L5 = 0x7f09037f;
        /**
         * M5 to Y5 run 0x388 to 0x394, and Z5 closes the class at 0x39a.
         */
        public static int M5 = 0x7f090388;
        public static int N5 = 0x7f090389;
        public static int O5 = 0x7f09038a;
        public static int P5 = 0x7f09038b;
        public static int Q5 = 0x7f09038c;
        public static int R5 = 0x7f09038d;
        public static int S5 = 0x7f09038e;
        public static int T5 = 0x7f09038f;
        public static int U5 = 0x7f090390;
        public static int V5 = 0x7f090391;
        public static int W5 = 0x7f090392;
        public static int X5 = 0x7f090393;
        public static int Y5 = 0x7f090394;
        public static int Z5 = 0x7f09039a;

    }

    /**
     * 56 values with the prefix 0x7f0c. Names run A to Z, a to z and a0 to d0. Source order pairs
     * a with a0 up to d and d0, then lists e to z alone because no e0 exists. Ascending value
     * order is a to z, then A to Z, then a0 to d0.
     */
    public static final class layout {
        /**
         * A follows z (0x4b) directly at 0x4c; A to G run to 0x52, and H restarts at 0x56.
         */
        public static int A = 0x7f0c004c;
        public static int B = 0x7f0c004d;
        public static int C = 0x7f0c004e;
        public static int D = 0x7f0c004f;
        public static int E = 0x7f0c0050;
        public static int F = 0x7f0c0051;
        public static int G = 0x7f0c0052;
        public static int H = 0x7f0c0056;
        public static int I = 0x7f0c0057;
        public static int J = 0x7f0c0058;
        public static int K = 0x7f0c0059;
        public static int L = 0x7f0c005a;
        public static int M = 0x7f0c005b;
        public static int N = 0x7f0c005c;
        public static int O = 0x7f0c005d;
        public static int P = 0x7f0c005e;
        public static int Q = 0x7f0c005f;
        public static int R = 0x7f0c0060;
        public static int S = 0x7f0c0061;
        public static int T = 0x7f0c0062;
        /**
         * U jumps from T at 0x62 to 0x9c, leaving 57 values with no field. U to Y then run to
         * 0xa0, and Z skips to 0xa6.
         */
        public static int U = 0x7f0c009c;
        public static int V = 0x7f0c009d;
        public static int W = 0x7f0c009e;
        public static int X = 0x7f0c009f;
        public static int Y = 0x7f0c00a0;
        public static int Z = 0x7f0c00a6;
        /**
         * a starts the class at 0x1c. The lower-case values step by one with small breaks (0x1f,
         * 0x2e and 0x34 to 0x37 have no field) and one larger jump, from w at 0x38 to x at 0x49.
         */
        public static int a = 0x7f0c001c;
        /**
         * a0 to d0 continue on from Z, running 0xa7 to 0xaa, the highest values in the class.
         */
        public static int a0 = 0x7f0c00a7;
        public static int b = 0x7f0c001d;
        public static int b0 = 0x7f0c00a8;
        public static int c = 0x7f0c001e;
        public static int c0 = 0x7f0c00a9;
        public static int d = 0x7f0c0020;
        public static int d0 = 0x7f0c00aa;
        public static int e = 0x7f0c0021;
        public static int f = 0x7f0c0022;
        public static int g = 0x7f0c0023;
        public static int h = 0x7f0c0024;
        public static int i = 0x7f0c0025;
        public static int j = 0x7f0c0026;
        public static int k = 0x7f0c0027;
        public static int l = 0x7f0c0028;
        public static int m = 0x7f0c0029;
        public static int n = 0x7f0c002a;
        public static int o = 0x7f0c002b;
        public static int p = 0x7f0c002c;
        public static int q = 0x7f0c002d;
        public static int r = 0x7f0c002f;
        public static int s = 0x7f0c0030;
        public static int t = 0x7f0c0031;
        public static int u = 0x7f0c0032;
        public static int v = 0x7f0c0033;
        public static int w = 0x7f0c0038;
        public static int x = 0x7f0c0049;
        public static int y = 0x7f0c004a;
        public static int z = 0x7f0c004b;

    }

    /**
     * A single value at the start of its prefix 0x7f0e, with low 16 bits zero.
     */
    public static final class menu {
        public static int a = 0x7f0e0000;

    }

    /**
     * Six values, a to f, fill 0x7f0f0000 to 0x7f0f0005 with no gap, so each is a plus its
     * letter's position: d is 0x7f0f0000 + 3.
     */
    public static final class mipmap {
        public static int a = 0x7f0f0000;
        public static int b = 0x7f0f0001;
        public static int c = 0x7f0f0002;
        public static int d = 0x7f0f0003;
        public static int e = 0x7f0f0004;
        public static int f = 0x7f0f0005;

    }

    /**
     * 268 values with the prefix 0x7f12, declared in ascending value order: a to z, A to Z, a0
     * onward, ending at h4.
     */
    public static final class string {
        /**
         * a to c are consecutive at 0x4c to 0x4e; d then jumps ahead to 0x66, so the 23 values
         * 0x4f to 0x65 have no field.
         */
        public static int a = 0x7f12004c;
        public static int b = 0x7f12004d;
        public static int c = 0x7f12004e;
        public static int d = 0x7f120066;
        public static int e = 0x7f120067;
        public static int f = 0x7f120068;
        /**
         * g skips 0x69 and begins the longest run in the file: g through q3, 219 fields, fill 0x6a
         * to 0x144 without a gap. Position arithmetic holds inside it: g to z is 20 letters, so A
         * = 0x6a + 20 = 0x7e.
         */
        public static int g = 0x7f12006a;
        public static int h = 0x7f12006b;
        public static int i = 0x7f12006c;
        public static int j = 0x7f12006d;
        public static int k = 0x7f12006e;
        public static int l = 0x7f12006f;
        public static int m = 0x7f120070;
        public static int n = 0x7f120071;
        public static int o = 0x7f120072;
        public static int p = 0x7f120073;
        public static int q = 0x7f120074;
        public static int r = 0x7f120075;
        public static int s = 0x7f120076;
        public static int t = 0x7f120077;
        public static int u = 0x7f120078;
        public static int v = 0x7f120079;
        public static int w = 0x7f12007a;
        public static int x = 0x7f12007b;
        public static int y = 0x7f12007c;
        public static int z = 0x7f12007d;
        public static int A = 0x7f12007e;
        public static int B = 0x7f12007f;
        public static int C = 0x7f120080;
        public static int D = 0x7f120081;
        public static int E = 0x7f120082;
        public static int F = 0x7f120083;
        public static int G = 0x7f120084;
        public static int H = 0x7f120085;
        public static int I = 0x7f120086;
        public static int J = 0x7f120087;
        public static int K = 0x7f120088;
        public static int L = 0x7f120089;
        public static int M = 0x7f12008a;
        public static int N = 0x7f12008b;
        public static int O = 0x7f12008c;
        public static int P = 0x7f12008d;
        public static int Q = 0x7f12008e;
        public static int R = 0x7f12008f;
        public static int S = 0x7f120090;
        public static int T = 0x7f120091;
        public static int U = 0x7f120092;
        public static int V = 0x7f120093;
        public static int W = 0x7f120094;
        public static int X = 0x7f120095;
        public static int Y = 0x7f120096;
        public static int Z = 0x7f120097;
        /**
         * a0 at 0x98 is A (0x7e) plus 26, as expected in an unbroken run in which each alphabet
         * pass spans 52 values.
         */
        public static int a0 = 0x7f120098;
        public static int b0 = 0x7f120099;
        public static int c0 = 0x7f12009a;
        public static int d0 = 0x7f12009b;
        public static int e0 = 0x7f12009c;
        public static int f0 = 0x7f12009d;
        public static int g0 = 0x7f12009e;
        public static int h0 = 0x7f12009f;
        public static int i0 = 0x7f1200a0;
        public static int j0 = 0x7f1200a1;
        public static int k0 = 0x7f1200a2;
        public static int l0 = 0x7f1200a3;
        public static int m0 = 0x7f1200a4;
        public static int n0 = 0x7f1200a5;
        public static int o0 = 0x7f1200a6;
        public static int p0 = 0x7f1200a7;
        public static int q0 = 0x7f1200a8;
        public static int r0 = 0x7f1200a9;
        public static int s0 = 0x7f1200aa;
        public static int t0 = 0x7f1200ab;
        public static int u0 = 0x7f1200ac;
        public static int v0 = 0x7f1200ad;
        public static int w0 = 0x7f1200ae;
        public static int x0 = 0x7f1200af;
        public static int y0 = 0x7f1200b0;
        public static int z0 = 0x7f1200b1;
        public static int A0 = 0x7f1200b2;
        public static int B0 = 0x7f1200b3;
        public static int C0 = 0x7f1200b4;
        public static int D0 = 0x7f1200b5;
        public static int E0 = 0x7f1200b6;
        public static int F0 = 0x7f1200b7;
        public static int G0 = 0x7f1200b8;
        public static int H0 = 0x7f1200b9;
        public static int I0 = 0x7f1200ba;
        public static int J0 = 0x7f1200bb;
        public static int K0 = 0x7f1200bc;
        public static int L0 = 0x7f1200bd;
        public static int M0 = 0x7f1200be;
        public static int N0 = 0x7f1200bf;
        public static int O0 = 0x7f1200c0;
        public static int P0 = 0x7f1200c1;
        public static int Q0 = 0x7f1200c2;
        public static int R0 = 0x7f1200c3;
        public static int S0 = 0x7f1200c4;
        public static int T0 = 0x7f1200c5;
        public static int U0 = 0x7f1200c6;
        public static int V0 = 0x7f1200c7;
        public static int W0 = 0x7f1200c8;
        public static int X0 = 0x7f1200c9;
        public static int Y0 = 0x7f1200ca;
        public static int Z0 = 0x7f1200cb;
        /**
         * a1 = a0 + 52 = 0x98 + 0x34 = 0xcc, one full a-to-Z pass later.
         */
        public static int a1 = 0x7f1200cc;
        public static int b1 = 0x7f1200cd;
        public static int c1 = 0x7f1200ce;
        public static int d1 = 0x7f1200cf;
        public static int e1 = 0x7f1200d0;
        public static int f1 = 0x7f1200d1;
        public static int g1 = 0x7f1200d2;
        public static int h1 = 0x7f1200d3;
        public static int i1 = 0x7f1200d4;
        public static int j1 = 0x7f1200d5;
        public static int k1 = 0x7f1200d6;
        public static int l1 = 0x7f1200d7;
        public static int m1 = 0x7f1200d8;
        public static int n1 = 0x7f1200d9;
        public static int o1 = 0x7f1200da;
        public static int p1 = 0x7f1200db;
        public static int q1 = 0x7f1200dc;
        public static int r1 = 0x7f1200dd;
        public static int s1 = 0x7f1200de;
        public static int t1 = 0x7f1200df;
        public static int u1 = 0x7f1200e0;
        public static int v1 = 0x7f1200e1;
        public static int w1 = 0x7f1200e2;
        public static int x1 = 0x7f1200e3;
        public static int y1 = 0x7f1200e4;
        public static int z1 = 0x7f1200e5;
        public static int A1 = 0x7f1200e6;
        public static int B1 = 0x7f1200e7;
        public static int C1 = 0x7f1200e8;
        public static int D1 = 0x7f1200e9;
        public static int E1 = 0x7f1200ea;
        public static int F1 = 0x7f1200eb;
        public static int G1 = 0x7f1200ec;
        public static int H1 = 0x7f1200ed;
        public static int I1 = 0x7f1200ee;
        public static int J1 = 0x7f1200ef;
        public static int K1 = 0x7f1200f0;
        public static int L1 = 0x7f1200f1;
        public static int M1 = 0x7f1200f2;
        public static int N1 = 0x7f1200f3;
        public static int O1 = 0x7f1200f4;
        public static int P1 = 0x7f1200f5;
        public static int Q1 = 0x7f1200f6;
        public static int R1 = 0x7f1200f7;
        public static int S1 = 0x7f1200f8;
        public static int T1 = 0x7f1200f9;
        public static int U1 = 0x7f1200fa;
        public static int V1 = 0x7f1200fb;
        public static int W1 = 0x7f1200fc;
        public static int X1 = 0x7f1200fd;
        public static int Y1 = 0x7f1200fe;
        public static int Z1 = 0x7f1200ff;
        /**
         * a2 lands on 0x100, another 52-step after a1, and the run carries on through this pass
         * unchanged.
         */
        public static int a2 = 0x7f120100;
        public static int b2 = 0x7f120101;
        public static int c2 = 0x7f120102;
        public static int d2 = 0x7f120103;
        public static int e2 = 0x7f120104;
        public static int f2 = 0x7f120105;
        public static int g2 = 0x7f120106;
        public static int h2 = 0x7f120107;
        public static int i2 = 0x7f120108;
        public static int j2 = 0x7f120109;
        public static int k2 = 0x7f12010a;
        public static int l2 = 0x7f12010b;
        public static int m2 = 0x7f12010c;
        public static int n2 = 0x7f12010d;
        public static int o2 = 0x7f12010e;
        public static int p2 = 0x7f12010f;
        public static int q2 = 0x7f120110;
        public static int r2 = 0x7f120111;
        public static int s2 = 0x7f120112;
        public static int t2 = 0x7f120113;
        public static int u2 = 0x7f120114;
        public static int v2 = 0x7f120115;
        public static int w2 = 0x7f120116;
        public static int x2 = 0x7f120117;
        public static int y2 = 0x7f120118;
        public static int z2 = 0x7f120119;
        public static int A2 = 0x7f12011a;
        public static int B2 = 0x7f12011b;
        public static int C2 = 0x7f12011c;
        public static int D2 = 0x7f12011d;
        public static int E2 = 0x7f12011e;
        public static int F2 = 0x7f12011f;
        public static int G2 = 0x7f120120;
        public static int H2 = 0x7f120121;
        public static int I2 = 0x7f120122;
        public static int J2 = 0x7f120123;
        public static int K2 = 0x7f120124;
        public static int L2 = 0x7f120125;
        public static int M2 = 0x7f120126;
        public static int N2 = 0x7f120127;
        public static int O2 = 0x7f120128;
        public static int P2 = 0x7f120129;
        public static int Q2 = 0x7f12012a;
        public static int R2 = 0x7f12012b;
        public static int S2 = 0x7f12012c;
        public static int T2 = 0x7f12012d;
        public static int U2 = 0x7f12012e;
        public static int V2 = 0x7f12012f;
        public static int W2 = 0x7f120130;
        public static int X2 = 0x7f120131;
        public static int Y2 = 0x7f120132;
        public static int Z2 = 0x7f120133;
        /**
         * a3 is 0x134, one more 52-step; the run goes on only as far as q3 at 0x144.
         */
        public static int a3 = 0x7f120134;
        public static int b3 = 0x7f120135;
        public static int c3 = 0x7f120136;
        public static int d3 = 0x7f120137;
        public static int e3 = 0x7f120138;
        public static int f3 = 0x7f120139;
        public static int g3 = 0x7f12013a;
        public static int h3 = 0x7f12013b;
        public static int i3 = 0x7f12013c;
        public static int j3 = 0x7f12013d;
        public static int k3 = 0x7f12013e;
        public static int l3 = 0x7f12013f;
        public static int m3 = 0x7f120140;
        public static int n3 = 0x7f120141;
        public static int o3 = 0x7f120142;
        public static int p3 = 0x7f120143;
        public static int q3 = 0x7f120144;
        /**
         * r3 skips 0x145, ending the long run at q3; r3 to W3 then run again from 0x146 to 0x165.
         */
        public static int r3 = 0x7f120146;
        public static int s3 = 0x7f120147;
        public static int t3 = 0x7f120148;
        public static int u3 = 0x7f120149;
        public static int v3 = 0x7f12014a;
        public static int w3 = 0x7f12014b;
        public static int x3 = 0x7f12014c;
        public static int y3 = 0x7f12014d;
        public static int z3 = 0x7f12014e;
        public static int A3 = 0x7f12014f;
        public static int B3 = 0x7f120150;
        public static int C3 = 0x7f120151;
        public static int D3 = 0x7f120152;
        public static int E3 = 0x7f120153;
        public static int F3 = 0x7f120154;
        public static int G3 = 0x7f120155;
        public static int H3 = 0x7f120156;
        public static int I3 = 0x7f120157;
        public static int J3 = 0x7f120158;
        public static int K3 = 0x7f120159;
        public static int L3 = 0x7f12015a;
        public static int M3 = 0x7f12015b;
        public static int N3 = 0x7f12015c;
        public static int O3 = 0x7f12015d;
        public static int P3 = 0x7f12015e;
        public static int Q3 = 0x7f12015f;
        public static int R3 = 0x7f120160;
        public static int S3 = 0x7f120161;
        public static int T3 = 0x7f120162;
        public static int U3 = 0x7f120163;
        public static int V3 = 0x7f120164;
        public static int W3 = 0x7f120165;
        /**
         * X3 jumps 108 values past W3 to 0x1d2. From here to h4 the values come in short runs: X3
         * and Y3, then Z3 to d4 (0x1d6 to 0x1da), e4 alone at 0x1e2, and f4 to h4 (0x1e7 to
         * 0x1e9).
         */
        public static int X3 = 0x7f1201d2;
        public static int Y3 = 0x7f1201d3;
        public static int Z3 = 0x7f1201d6;
        public static int a4 = 0x7f1201d7;
        public static int b4 = 0x7f1201d8;
        public static int c4 = 0x7f1201d9;
        public static int d4 = 0x7f1201da;
        public static int e4 = 0x7f1201e2;
        public static int f4 = 0x7f1201e7;
        public static int g4 = 0x7f1201e8;
        public static int h4 = 0x7f1201e9;

    }

    /**
     * 19 values with the prefix 0x7f13, declared a to s in ascending value order. Only a to h
     * (0x0b to 0x12) and i to l (0x12f to 0x132) form runs longer than two; the rest are spread up
     * to 0x295.
     */
    public static final class style {
        public static int a = 0x7f13000b;
        public static int b = 0x7f13000c;
        public static int c = 0x7f13000d;
        public static int d = 0x7f13000e;
        public static int e = 0x7f13000f;
        public static int f = 0x7f130010;
        public static int g = 0x7f130011;
        public static int h = 0x7f130012;
        /**
         * i jumps from h at 0x12 to 0x12f, leaving 284 values with no field, and i to l then step
         * by one.
         */
        public static int i = 0x7f13012f;
        public static int j = 0x7f130130;
        public static int k = 0x7f130131;
        public static int l = 0x7f130132;
        /**
         * m and n sit together at 0x136 and 0x137, after 0x133 to 0x135 are skipped.
         */
        public static int m = 0x7f130136;
        public static int n = 0x7f130137;
        /**
         * From o on, each value stands apart (0x15d, then 0x1ae and 0x1af, 0x244, 0x295), so none
         * of them can be derived from a neighbour.
         */
        public static int o = 0x7f13015d;
        public static int p = 0x7f1301ae;
        public static int q = 0x7f1301af;
        public static int r = 0x7f130244;
        public static int s = 0x7f130295;

    }

    /**
     * Two values with the prefix 0x7f15: a has low half 0 and b has low half 2, and 0x7f150001
     * matches no field in this class.
     */
    public static final class xml {
        public static int a = 0x7f150000;
        public static int b = 0x7f150002;

    }

}
