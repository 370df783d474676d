/*
 * Holds constant lookup data in two forms: int fields holding small position numbers, and int
 * arrays holding numeric ids. Nothing in the class reads or combines them; a caller pairs an array
 * with a position field and reads array[position], so a position means something only against the
 * array it was laid out for. Each field is static, final and set by its own initializer, so
 * everything is ready once the class loads and no call order applies. The int fields are
 * compile-time constants that the Java compiler copies into each class reading them, so a changed
 * value reaches a caller only after that caller is recompiled.
 */
package app.resid;

/**
 * Styleable tables: arrays of attribute resource ids and the indices of single attributes within them.
 */
public final class ResourceIds {
    /**
     * Read as an array index, 9 selects the tenth entry, since Java arrays start at 0. It is in
     * range only for arrays of length 10 or more; against a shorter one, such as the 8-entry
     * idListG, the read throws ArrayIndexOutOfBoundsException. Fields are declared in name order
     * rather than value order, so neighbouring fields need not refer to the same array.
     */
    public static final int idxA0 = 9;

    /**
     * 33 needs an array of at least 34 entries. In the 35-entry idListC5 it reads the
     * second-to-last id, 2130969864, while in the 30-entry idListL9 it is out of range.
     */
    public static final int idxA1 = 33;

    public static final int idxA3 = 6;

    public static final int idxA5 = 13;

    public static final int idxA7 = 3;

    public static final int idxA8 = 11;

    /**
     * As a position, 65 needs an array of 66 or more entries. Only idListEE (127), idListv2 (124),
     * idListy2 (122), idListw2 (115), idListd3 (76) and idListo8 (72) are that long, so pairing
     * this field with any other array declared here fails at run time.
     */
    public static final int idxA9 = 65;

    public static final int idxB0 = 10;

    public static final int idxB1 = 34;

    public static final int idxB3 = 7;

    /**
     * Zero is the first position and is in range for any non-empty array, even a one-entry table
     * such as idListB. Many fields hold 0 (idxB6, idxC4, idxD5, idxF4, idxG and more), and an
     * equal value links them only if they are read against the same array. For the two empty
     * arrays, idListD and idListZ, even 0 is out of range.
     */
    public static final int idxB6 = 0;

    public static final int idxB7 = 4;

    public static final int idxB8 = 12;

    public static final int idxB9 = 66;

    public static final int idxC0 = 11;

    public static final int idxC1 = 35;

    public static final int idxC3 = 8;

    public static final int idxC4 = 0;

    public static final int idxC6 = 1;

    public static final int idxC7 = 5;

    public static final int idxC8 = 13;

    public static final int idxC9 = 67;

    public static final int idxD0 = 12;

    public static final int idxD1 = 36;

    public static final int idxD3 = 9;

    public static final int idxD4 = 1;

    public static final int idxD5 = 0;

    public static final int idxD6 = 2;

    public static final int idxD7 = 6;

    public static final int idxD8 = 14;

    public static final int idxD9 = 68;

    public static final int idxE0 = 13;

    public static final int idxE1 = 37;

    public static final int idxE3 = 10;

    public static final int idxE5 = 1;

    public static final int idxE6 = 3;

    public static final int idxE7 = 7;

    public static final int idxE8 = 15;

    public static final int idxE9 = 69;

    public static final int idxF0 = 14;

    /**
     * 39 follows idxE1's 37, and no field whose name ends in 1 holds 38. The paired array must
     * have at least 40 entries: the 42-entry idListS0 yields 2130969796 at this position, whereas
     * idListC5 (35) and idListL9 (30) are too short.
     */
    public static final int idxF1 = 39;

    public static final int idxF3 = 11;

    public static final int idxF4 = 0;

    public static final int idxF5 = 2;

    public static final int idxF6 = 4;

    public static final int idxF7 = 8;

    public static final int idxF8 = 16;

    public static final int idxF9 = 70;

    /**
     * idxG through idxZ rise by one per letter from 0 to 19, so together they cover the first 20
     * positions of an array at least that long. If an id is inserted into such an array at
     * position p, each of these fields holding p or more must grow by one; otherwise it reads the
     * inserted id or the one that used to sit a place earlier.
     */
    public static final int idxG = 0;

    public static final int idxG0 = 15;

    public static final int idxG1 = 40;

    public static final int idxG2 = 0;

    public static final int idxG3 = 12;

    public static final int idxG4 = 1;

    public static final int idxG5 = 3;

    public static final int idxG6 = 5;

    public static final int idxG7 = 9;

    public static final int idxG8 = 17;

    /**
     * 71 is the largest value any index field here holds, and it is the last valid position of a
     * 72-entry array: against idListo8 it reads that array's final id, 2130969874. idxA9 to idxG9
     * climb from 65 to 71 in steps of one.
     */
    public static final int idxG9 = 71;

    public static final int idxH = 1;

    public static final int idxH0 = 16;

    public static final int idxH1 = 41;

    public static final int idxH2 = 1;

    public static final int idxH3 = 13;

    public static final int idxH5 = 4;

    public static final int idxH6 = 6;

    public static final int idxH7 = 10;

    public static final int idxH8 = 18;

    public static final int idxI = 2;

    public static final int idxI0 = 17;

    public static final int idxI3 = 14;

    public static final int idxI5 = 5;

    public static final int idxI6 = 7;

    public static final int idxI7 = 11;

    public static final int idxI8 = 19;

    /**
     * idxI9, idxJ9 and idxK9 hold 0, 1 and 2, far below the 37 to 71 of the other fields whose
     * names end in 9. These values fit even a three-entry array such as idListV, idListm0 or
     * idListH9, where idxK9 would read the last entry.
     */
    public static final int idxI9 = 0;

    public static final int idxJ = 3;

    public static final int idxJ0 = 18;

    public static final int idxJ3 = 15;

    public static final int idxJ4 = 0;

    public static final int idxJ5 = 6;

    public static final int idxJ6 = 8;

    public static final int idxJ7 = 12;

    public static final int idxJ8 = 20;

    public static final int idxJ9 = 1;

    public static final int idxK = 4;

    public static final int idxK0 = 19;

    public static final int idxK2 = 0;

    public static final int idxK3 = 16;

    public static final int idxK4 = 1;

    public static final int idxK5 = 7;

    public static final int idxK6 = 9;

    public static final int idxK7 = 13;

    public static final int idxK8 = 21;

    public static final int idxK9 = 2;

    public static final int idxL = 5;

    public static final int idxL0 = 20;

    /**
     * idxL1 and idxM1 take 0 and 1, idxO1 to idxQ1 take 0 to 2, and idxS1 restarts at 0 and climbs
     * by one per name to idxZ1 at 7. Similar names therefore do not imply similar ranges: idxH1,
     * also ending in 1, is 41 and needs a 42-entry array, while idxL1 fits a one-entry array.
     */
    public static final int idxL1 = 0;

    public static final int idxL3 = 19;

    public static final int idxL4 = 2;

    public static final int idxL5 = 8;

    public static final int idxL7 = 14;

    public static final int idxL8 = 22;

    public static final int idxM = 6;

    public static final int idxM0 = 21;

    public static final int idxM1 = 1;

    public static final int idxM3 = 20;

    public static final int idxM5 = 9;

    public static final int idxM6 = 0;

    public static final int idxM7 = 15;

    public static final int idxM8 = 23;

    public static final int idxN = 7;

    /**
     * idxM0 is 21 and idxN0 is 23, and no field ending in 0 holds 22. An array read at 23 must
     * hold at least 24 entries, as idListq0 and idListR1 do exactly.
     */
    public static final int idxN0 = 23;

    public static final int idxN3 = 21;

    public static final int idxN4 = 0;

    public static final int idxN5 = 10;

    public static final int idxN6 = 1;

    public static final int idxN7 = 16;

    public static final int idxN8 = 24;

    public static final int idxO = 8;

    public static final int idxO1 = 0;

    public static final int idxO4 = 1;

    public static final int idxO5 = 11;

    public static final int idxO6 = 2;

    public static final int idxO7 = 17;

    public static final int idxO8 = 25;

    public static final int idxP = 9;

    public static final int idxP1 = 1;

    public static final int idxP2 = 0;

    public static final int idxP3 = 0;

    public static final int idxP4 = 2;

    public static final int idxP5 = 12;

    public static final int idxP6 = 3;

    public static final int idxP7 = 18;

    public static final int idxP8 = 26;

    public static final int idxQ = 10;

    public static final int idxQ1 = 2;

    public static final int idxQ2 = 1;

    public static final int idxQ3 = 1;

    public static final int idxQ5 = 13;

    public static final int idxQ6 = 4;

    public static final int idxQ7 = 19;

    public static final int idxQ8 = 27;

    public static final int idxR = 11;

    public static final int idxR2 = 2;

    public static final int idxR3 = 2;

    public static final int idxR5 = 14;

    public static final int idxR6 = 5;

    public static final int idxR7 = 20;

    public static final int idxR8 = 28;

    public static final int idxS = 12;

    public static final int idxS1 = 0;

    public static final int idxS3 = 3;

    public static final int idxS4 = 0;

    public static final int idxS5 = 15;

    public static final int idxS6 = 6;

    public static final int idxS7 = 21;

    public static final int idxS8 = 29;

    public static final int idxT = 13;

    /**
     * idxT0 to idxZ0 run 0 to 6, idxd0 to idxk0 run 1 to 8, and idxn0 to idxp0 and idxr0 to idxz0
     * each restart at 0. With several short runs sharing one ending, a field's value must be
     * checked against the length of the array it is used with rather than inferred from its
     * neighbours.
     */
    public static final int idxT0 = 0;

    public static final int idxT1 = 1;

    public static final int idxT4 = 1;

    public static final int idxT5 = 16;

    public static final int idxT6 = 9;

    public static final int idxT7 = 22;

    public static final int idxT8 = 30;

    public static final int idxU = 14;

    public static final int idxU0 = 1;

    public static final int idxU1 = 2;

    public static final int idxU3 = 1;

    public static final int idxU4 = 2;

    public static final int idxU5 = 17;

    public static final int idxU6 = 10;

    public static final int idxU7 = 23;

    public static final int idxU8 = 31;

    public static final int idxV = 15;

    public static final int idxV0 = 2;

    public static final int idxV1 = 3;

    public static final int idxV3 = 2;

    public static final int idxV4 = 3;

    public static final int idxV5 = 18;

    public static final int idxV7 = 24;

    public static final int idxV8 = 32;

    public static final int idxW = 16;

    public static final int idxW0 = 3;

    public static final int idxW1 = 4;

    public static final int idxW3 = 3;

    public static final int idxW4 = 4;

    public static final int idxW5 = 19;

    public static final int idxW6 = 2;

    public static final int idxW7 = 25;

    public static final int idxW8 = 33;

    public static final int idxX = 17;

    public static final int idxX0 = 4;

    public static final int idxX1 = 5;

    public static final int idxX3 = 4;

    public static final int idxX5 = 20;

    public static final int idxX6 = 3;

    public static final int idxX7 = 26;

    public static final int idxX8 = 34;

    public static final int idxY = 18;

    public static final int idxY0 = 5;

    public static final int idxY1 = 6;

    public static final int idxY3 = 6;

    public static final int idxY5 = 21;

    public static final int idxY6 = 4;

    public static final int idxY8 = 35;

    public static final int idxZ = 19;

    public static final int idxZ0 = 6;

    public static final int idxZ1 = 7;

    public static final int idxZ3 = 7;

    public static final int idxZ5 = 22;

    public static final int idxZ6 = 5;

    public static final int idxZ7 = 0;

    public static final int idxZ8 = 36;

    /**
     * idxa0 and idxb0 equal idxL0 and idxM0 (20 and 21). Equal values select the same id only when
     * the fields are read against the same array.
     */
    public static final int idxa0 = 20;

    /**
     * idxa1 repeats idxZ1's 7. From idxb1 at 8 the values climb by one per name to idxE1 at 37,
     * then skip to idxF1 at 39, so anyone looking for the field that selects a given position must
     * allow for both repeats and gaps.
     */
    public static final int idxa1 = 7;

    public static final int idxa2 = 8;

    public static final int idxa4 = 8;

    public static final int idxa6 = 23;

    public static final int idxa7 = 6;

    public static final int idxa8 = 1;

    public static final int idxa9 = 37;

    public static final int idxb0 = 21;

    public static final int idxb1 = 8;

    public static final int idxb2 = 9;

    public static final int idxb4 = 9;

    public static final int idxb6 = 24;

    public static final int idxb8 = 2;

    public static final int idxb9 = 38;

    public static final int idxc1 = 9;

    public static final int idxc2 = 10;

    public static final int idxc6 = 25;

    public static final int idxc8 = 3;

    public static final int idxc9 = 39;

    public static final int idxd0 = 1;

    public static final int idxd1 = 10;

    public static final int idxd2 = 11;

    public static final int idxd4 = 0;

    public static final int idxd6 = 26;

    public static final int idxd8 = 4;

    public static final int idxd9 = 40;

    public static final int idxe0 = 2;

    public static final int idxe1 = 11;

    public static final int idxe2 = 12;

    public static final int idxe4 = 1;

    public static final int idxe6 = 27;

    public static final int idxe7 = 0;

    public static final int idxe8 = 5;

    public static final int idxe9 = 41;

    public static final int idxf0 = 3;

    public static final int idxf1 = 12;

    public static final int idxf2 = 13;

    public static final int idxf4 = 2;

    public static final int idxf6 = 30;

    public static final int idxf7 = 1;

    public static final int idxf8 = 6;

    public static final int idxf9 = 42;

    public static final int idxg0 = 4;

    public static final int idxg1 = 13;

    public static final int idxg2 = 14;

    public static final int idxg4 = 3;

    public static final int idxg6 = 31;

    public static final int idxg7 = 2;

    public static final int idxg8 = 7;

    public static final int idxg9 = 43;

    public static final int idxh0 = 5;

    public static final int idxh1 = 14;

    public static final int idxh2 = 15;

    public static final int idxh3 = 0;

    public static final int idxh4 = 4;

    public static final int idxh5 = 0;

    public static final int idxh6 = 32;

    public static final int idxh7 = 3;

    public static final int idxh8 = 8;

    public static final int idxh9 = 44;

    public static final int idxi0 = 6;

    public static final int idxi1 = 15;

    public static final int idxi2 = 16;

    public static final int idxi3 = 1;

    public static final int idxi4 = 5;

    public static final int idxi5 = 1;

    public static final int idxi6 = 33;

    public static final int idxi7 = 4;

    public static final int idxi8 = 9;

    public static final int idxi9 = 45;

    public static final int idxj0 = 7;

    public static final int idxj1 = 16;

    public static final int idxj2 = 17;

    public static final int idxj4 = 6;

    public static final int idxj5 = 2;

    public static final int idxj6 = 34;

    public static final int idxj7 = 5;

    public static final int idxj8 = 10;

    public static final int idxj9 = 46;

    public static final int idxk0 = 8;

    public static final int idxk1 = 17;

    public static final int idxk2 = 18;

    public static final int idxk4 = 7;

    public static final int idxk5 = 3;

    public static final int idxk7 = 6;

    /**
     * idxj8 is 10 and idxk8 is 12, a step of two where the neighbouring fields ending in 8 step by
     * one, and idxl8 steps by two again to 14. A table read at 14 needs at least 15 entries.
     */
    public static final int idxk8 = 12;

    public static final int idxk9 = 47;

    /**
     * idxl to idxt take 0 to 8, so idxt needs at least nine entries. In a nine-entry array such as
     * idListK, idListc0, idListe3 or idListZ4 it reads the last entry (for idListK the id
     * 2130969856), and one more step would overrun.
     */
    public static final int idxl = 0;

    public static final int idxl1 = 18;

    public static final int idxl2 = 19;

    public static final int idxl4 = 8;

    public static final int idxl5 = 4;

    public static final int idxl7 = 7;

    public static final int idxl8 = 14;

    public static final int idxl9 = 48;

    public static final int idxm = 1;

    public static final int idxm1 = 19;

    public static final int idxm2 = 20;

    public static final int idxm4 = 9;

    public static final int idxm7 = 8;

    public static final int idxm9 = 49;

    public static final int idxn = 2;

    public static final int idxn0 = 0;

    public static final int idxn1 = 20;

    public static final int idxn2 = 21;

    public static final int idxn3 = 0;

    public static final int idxn5 = 0;

    public static final int idxn7 = 9;

    public static final int idxn8 = 0;

    public static final int idxn9 = 50;

    public static final int idxo = 3;

    public static final int idxo0 = 1;

    public static final int idxo1 = 21;

    public static final int idxo2 = 22;

    public static final int idxo3 = 1;

    public static final int idxo5 = 1;

    public static final int idxo9 = 51;

    public static final int idxp = 4;

    public static final int idxp0 = 2;

    public static final int idxp1 = 22;

    public static final int idxp2 = 23;

    public static final int idxp3 = 2;

    public static final int idxp4 = 0;

    public static final int idxp5 = 2;

    public static final int idxp8 = 0;

    public static final int idxp9 = 52;

    public static final int idxq = 5;

    public static final int idxq1 = 23;

    public static final int idxq3 = 3;

    public static final int idxq4 = 1;

    public static final int idxq5 = 3;

    public static final int idxq6 = 0;

    public static final int idxq8 = 1;

    public static final int idxq9 = 53;

    public static final int idxr = 6;

    public static final int idxr0 = 0;

    public static final int idxr1 = 24;

    public static final int idxr2 = 0;

    public static final int idxr3 = 4;

    public static final int idxr4 = 2;

    public static final int idxr5 = 4;

    public static final int idxr8 = 2;

    public static final int idxr9 = 54;

    public static final int idxs = 7;

    public static final int idxs0 = 1;

    public static final int idxs1 = 25;

    public static final int idxs2 = 1;

    public static final int idxs3 = 5;

    public static final int idxs4 = 3;

    public static final int idxs5 = 5;

    public static final int idxs8 = 3;

    public static final int idxs9 = 55;

    public static final int idxt = 8;

    public static final int idxt0 = 2;

    public static final int idxt1 = 26;

    public static final int idxt4 = 4;

    public static final int idxt5 = 6;

    public static final int idxt8 = 4;

    public static final int idxt9 = 56;

    public static final int idxu0 = 3;

    public static final int idxu1 = 27;

    public static final int idxu3 = 0;

    public static final int idxu4 = 6;

    public static final int idxu5 = 7;

    public static final int idxu8 = 5;

    public static final int idxu9 = 57;

    public static final int idxv0 = 4;

    public static final int idxv1 = 28;

    public static final int idxv3 = 1;

    public static final int idxv4 = 7;

    public static final int idxv5 = 8;

    public static final int idxv6 = 0;

    public static final int idxv8 = 6;

    public static final int idxv9 = 58;

    /**
     * idxw, idxx and idxy take 0, 1 and 2, exactly the positions of a three-entry array such as
     * idListV, idListm0, idListO2 or idListT9. With a two-entry array such as idListF, idxy is
     * already out of range.
     */
    public static final int idxw = 0;

    public static final int idxw0 = 5;

    public static final int idxw1 = 29;

    public static final int idxw3 = 2;

    public static final int idxw4 = 8;

    public static final int idxw5 = 9;

    public static final int idxw8 = 7;

    public static final int idxw9 = 59;

    public static final int idxx = 1;

    public static final int idxx0 = 6;

    public static final int idxx1 = 30;

    public static final int idxx3 = 3;

    public static final int idxx4 = 9;

    public static final int idxx5 = 10;

    public static final int idxx6 = 0;

    public static final int idxx7 = 0;

    public static final int idxx8 = 8;

    /**
     * idxx9 jumps to 62 from idxw9's 59, so no field ending in 9 holds 60 or 61. An array read at
     * 62 needs at least 63 entries, which leaves only the six longest arrays, idListEE, idListv2,
     * idListy2, idListw2, idListd3 and idListo8.
     */
    public static final int idxx9 = 62;

    public static final int idxy = 2;

    public static final int idxy0 = 7;

    public static final int idxy1 = 31;

    public static final int idxy3 = 4;

    public static final int idxy4 = 10;

    public static final int idxy5 = 11;

    public static final int idxy7 = 1;

    public static final int idxy8 = 9;

    public static final int idxy9 = 63;

    public static final int idxz0 = 8;

    public static final int idxz1 = 32;

    public static final int idxz3 = 5;

    public static final int idxz5 = 12;

    public static final int idxz7 = 2;

    public static final int idxz8 = 10;

    public static final int idxz9 = 64;

    /**
     * Holds 29 ids, so valid positions are 0 to 28: idListA[9] is 2130968973 and idListA[28] is
     * the final 2130970032. The values rise strictly from first to last. Position is the whole
     * link to index fields: inserting an id shifts every later entry up by one and removing one
     * shifts them down, so any index field aimed at a moved entry must change with it.
     */
    public static final int[] idListA = new int[] {
            2130968676,
            2130968683,
            2130968684,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968973,
            2130969042,
            2130969046,
            2130969081,
            2130969212,
            2130969220,
            2130969228,
            2130969229,
            2130969233,
            2130969276,
            2130969321,
            2130969459,
            2130969613,
            2130969697,
            2130969705,
            2130969706,
            2130969867,
            2130969871,
            2130970017,
            2130970032
    };
    /**
     * A one-entry table whose only valid position is 0. Its value, 16842931, is also the first
     * entry of idListA2, idListf3 and idListC5. Those are separate array objects, so editing one
     * never changes the others.
     */
    public static final int[] idListB = new int[] {
            16842931
    };
    public static final int[] idListC = new int[] {
            16843071
    };
    /**
     * An empty array rather than null. Its length is 0, a for-each loop over it runs no
     * iterations, and any indexed read, even at 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] idListD = new int[0];
    /**
     * Six ids whose first two, 2130968676 and 2130968683, also open idListA. Position 2, however,
     * holds 2130968838 here and 2130968684 in idListA, so one index can read different ids from
     * arrays that begin alike.
     */
    public static final int[] idListE = new int[] {
            2130968676,
            2130968683,
            2130968838,
            2130969212,
            2130969871,
            2130970032
    };
    public static final int[] idListF = new int[] {
            2130969110,
            2130969284
    };
    /**
     * Eight entries at positions 0 to 7, ascending, with 16842994 first. Any index of 8 or more,
     * such as idxA0's 9, overruns it.
     */
    public static final int[] idListG = new int[] {
            16842994,
            2130968753,
            2130968756,
            2130969447,
            2130969448,
            2130969609,
            2130969799,
            2130969817
    };
    /**
     * Holds the same six values in the same order as idListq7, yet the two are separate arrays.
     * final fixes only the field's reference, not the elements, so a write into one table leaves
     * the other unchanged, and keeping them equal means editing both.
     */
    public static final int[] idListH = new int[] {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Two entries. 16843161, at position 1 here, is the only entry of idListr7 and the first of
     * idListJ, so the same id is reached through position 1 in this array and position 0 in those
     * two.
     */
    public static final int[] idListI = new int[] {
            16842960,
            16843161
    };
    /**
     * Four ids: 16843161 first, then 16843849 to 16843851, so positions 1 to 3 hold three
     * consecutive ids. The id at position 0 here is found at position 1 in idListI.
     */
    public static final int[] idListJ = new int[] {
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Nine entries at positions 0 to 8, ascending. 2130969081 sits at position 3 here and at
     * position 12 in idListA, and it is the lone entry of idListD2.
     */
    public static final int[] idListK = new int[] {
            16842964,
            16843919,
            16844096,
            2130969081,
            2130969111,
            2130969434,
            2130969435,
            2130969436,
            2130969856
    };
    public static final int[] idListU = new int[] {
            2130969847,
            2130969848,
            2130969852,
            2130969853
    };
    public static final int[] idListV = new int[] {
            2130969429,
            2130969430,
            2130969431
    };
    /**
     * The second empty table beside idListD. Each new int[0] expression creates its own array, so
     * idListD == idListZ is false even though both have length 0; compare such tables by length or
     * with Arrays.equals, not by reference.
     */
    public static final int[] idListZ = new int[0];
    public static final int[] idListAA = new int[] {
            16843033,
            2130969836,
            2130970014,
            2130970015
    };
    public static final int[] idListBB = new int[] {
            16843074,
            2130970007,
            2130970008,
            2130970009
    };
    public static final int[] idListCC = new int[] {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * 22 entries, beginning with 16842804, which also opens idListCC, idListS0, idListM4,
     * idListy6, idListz6, idListH9 and idListM9. Its ids 2130969189, 2130969198, 2130969925 and
     * 2130969981 are also the final four of idListY7, but here 2130969349 and 2130969440 come
     * between the second and third of them.
     */
    public static final int[] idListDD = new int[] {
            16842804,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969087,
            2130969151,
            2130969189,
            2130969198,
            2130969349,
            2130969440,
            2130969925,
            2130969981
    };
    /**
     * The longest array, at 127 entries with positions 0 to 126, so every index field's value, up
     * to the 71 of idxG9, lies inside it. Its first two entries, 16842839 and 16842926, precede
     * the remaining 125, which all exceed 2130968500.
     */
    public static final int[] idListEE = new int[] {
            16842839,
            16842926,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968612,
            2130968613,
            2130968617,
            2130968621,
            2130968622,
            2130968623,
            2130968624,
            2130968667,
            2130968725,
            2130968745,
            2130968746,
            2130968747,
            2130968748,
            2130968749,
            2130968758,
            2130968759,
            2130968785,
            2130968796,
            2130968852,
            2130968853,
            2130968854,
            2130968856,
            2130968857,
            2130968858,
            2130968859,
            2130968884,
            2130968886,
            2130968908,
            2130968940,
            2130969010,
            2130969025,
            2130969026,
            2130969051,
            2130969056,
            2130969074,
            2130969075,
            2130969078,
            2130969079,
            2130969080,
            2130969228,
            2130969246,
            2130969443,
            2130969444,
            2130969445,
            2130969446,
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454,
            2130969455,
            2130969456,
            2130969457,
            2130969661,
            2130969662,
            2130969663,
            2130969696,
            2130969698,
            2130969713,
            2130969715,
            2130969716,
            2130969717,
            2130969754,
            2130969760,
            2130969761,
            2130969762,
            2130969828,
            2130969829,
            2130969883,
            2130969948,
            2130969950,
            2130969951,
            2130969952,
            2130969954,
            2130969955,
            2130969956,
            2130969957,
            2130969969,
            2130969970,
            2130970037,
            2130970038,
            2130970040,
            2130970041,
            2130970102,
            2130970117,
            2130970118,
            2130970119,
            2130970120,
            2130970121,
            2130970122,
            2130970123,
            2130970124,
            2130970125,
            2130970126
    };
    /**
     * 22 ids in ascending order. Fifteen fall between 2130968677 and 2130968701 and fill positions
     * 0 to 14; 2130969230 starts the larger group at position 15.
     */
    public static final int[] idListFF = new int[] {
            2130968677,
            2130968687,
            2130968688,
            2130968689,
            2130968690,
            2130968691,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130969230,
            2130969231,
            2130969525,
            2130969620,
            2130969622,
            2130970100,
            2130970101
    };
    /**
     * Nine entries at positions 0 to 8. 2130970050, 2130970053 and 2130970058 at positions 6 to 8
     * are not consecutive, so neighbouring positions do not mean neighbouring ids.
     */
    public static final int[] idListc0 = new int[] {
            16843065,
            2130969217,
            2130969278,
            2130969538,
            2130969788,
            2130969791,
            2130970050,
            2130970053,
            2130970058
    };
    public static final int[] idListl0 = new int[] {
            2130968620,
            2130968685,
            2130969081,
            2130969136,
            2130969137,
            2130969138,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969221,
            2130969534,
            2130969612,
            2130969654,
            2130969656,
            2130969657,
            2130969727
    };
    public static final int[] idListm0 = new int[] {
            16843072,
            2130968914,
            2130969315
    };
    /**
     * 24 entries. Positions 14 to 20 hold the seven ids of idListX2 in the same order, so
     * idListX2[k] equals idListq0[k + 14] for k from 0 to 6. That offset of 14 holds only while
     * the first fourteen entries here stay as they are.
     */
    public static final int[] idListq0 = new int[] {
            16843039,
            16843040,
            16843840,
            2130968685,
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130969206,
            2130969464,
            2130969465,
            2130969466,
            2130969654,
            2130969656,
            2130969657,
            2130969660,
            2130969768,
            2130969776,
            2130969787
    };
    public static final int[] idListO0 = new int[] {
            2130968628
    };
    public static final int[] idListP0 = new int[] {
            2130969712,
            2130969786
    };
    /**
     * 13 entries. The first two, 16843071 and 16843072, also sit at positions 11 and 12 of
     * idListv2 and idListy2, and 16843071 alone forms idListC. Positions 8 to 12 hold five of the
     * seven consecutive ids that idListL6 keeps at positions 0 to 6; 2130968932 and 2130968935 are
     * missing here.
     */
    public static final int[] idListQ0 = new int[] {
            16843071,
            16843072,
            2130968762,
            2130968763,
            2130968764,
            2130968766,
            2130968767,
            2130968768,
            2130968930,
            2130968931,
            2130968933,
            2130968934,
            2130968936
    };
    public static final int[] idListR0 = new int[] {
            16843016,
            2130968782,
            2130968783,
            2130968784
    };
    /**
     * Exactly 42 entries, positions 0 to 41: idxH1 at 41 reads the last id, 2130969986, and idxF1
     * at 39 reads 2130969796. The first seven ids are below 16843300 and the other 35 are above
     * 2130968700, in ascending order throughout.
     */
    public static final int[] idListS0 = new int[] {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968788,
            2130968789,
            2130968793,
            2130968794,
            2130968797,
            2130968798,
            2130968799,
            2130968801,
            2130968802,
            2130968803,
            2130968804,
            2130968805,
            2130968806,
            2130968807,
            2130968812,
            2130968813,
            2130968814,
            2130968816,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968837,
            2130969099,
            2130969218,
            2130969234,
            2130969238,
            2130969731,
            2130969768,
            2130969776,
            2130969796,
            2130969971,
            2130969986
    };
    public static final int[] idListI1 = new int[] {
            2130968787,
            2130968808,
            2130968809,
            2130968810,
            2130969763,
            2130969818,
            2130969819
    };
    public static final int[] idListJ1 = new int[] {
            2130969279,
            2130969281,
            2130969283
    };
    public static final int[] idListK1 = new int[] {
            2130968827,
            2130968830
    };
    public static final int[] idListN1 = new int[] {
            2130968828,
            2130969505,
            2130969764
    };
    /**
     * 24 entries at positions 0 to 23, ascending. Like idListq0, it admits idxN0's 23 as its last
     * position, where it reads 2130970036.
     */
    public static final int[] idListR1 = new int[] {
            2130968842,
            2130968843,
            2130968844,
            2130968938,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969135,
            2130969200,
            2130969529,
            2130969741,
            2130969743,
            2130969857,
            2130970017,
            2130970019,
            2130970021,
            2130970028,
            2130970031,
            2130970036
    };
    public static final int[] idListq2 = new int[] {
            2130969359,
            2130969360
    };
    public static final int[] idListt2 = new int[] {
            16843173,
            16843551,
            16844359,
            2130968629,
            2130969345
    };
    public static final int[] idListu2 = new int[] {
            16843015,
            2130968750,
            2130968760,
            2130968761
    };
    /**
     * 124 entries, second only to idListEE. Positions 0 to 12 hold the same thirteen ids as
     * idListy2, after which the two diverge (see idListy2). It differs from idListw2 already at
     * position 1, where this array has 16842960 and idListw2 has 16842965.
     */
    public static final int[] idListv2 = new int[] {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968706,
            2130968707,
            2130968708,
            2130968781,
            2130968919,
            2130968920,
            2130969061,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969208,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969370,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969395,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969408,
            2130969409,
            2130969413,
            2130969414,
            2130969415,
            2130969416,
            2130969417,
            2130969418,
            2130969419,
            2130969422,
            2130969433,
            2130969603,
            2130969604,
            2130969671,
            2130969683,
            2130969694,
            2130969707,
            2130969708,
            2130969709,
            2130970061,
            2130970063,
            2130970065,
            2130970107
    };
    /**
     * 115 entries. It opens with 16842948 and then the five consecutive ids 16842965 to 16842969
     * at positions 1 to 5, a run absent from idListv2 and idListy2. The three long arrays share
     * many values, but no position can be assumed to match between them.
     */
    public static final int[] idListw2 = new int[] {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968706,
            2130968707,
            2130968708,
            2130968781,
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130968916,
            2130968919,
            2130968920,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969208,
            2130969352,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969370,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969395,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969408,
            2130969409,
            2130969413,
            2130969414,
            2130969415,
            2130969416,
            2130969417,
            2130969418,
            2130969419,
            2130969422,
            2130969427,
            2130969433
    };
    public static final int[] idListx2 = new int[] {
            2130968922,
            2130969689
    };
    /**
     * 122 entries. Positions 0 to 12 match idListv2, then 16843189 and 16843190 take positions 13
     * and 14, so 16843551, at position 13 in idListv2, sits at position 15 here; one index read
     * against both arrays gives different ids from that point.
     */
    public static final int[] idListy2 = new int[] {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968706,
            2130968707,
            2130968708,
            2130968781,
            2130968915,
            2130968919,
            2130968920,
            2130969007,
            2130969061,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969208,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969370,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969395,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969408,
            2130969409,
            2130969413,
            2130969414,
            2130969415,
            2130969416,
            2130969417,
            2130969418,
            2130969419,
            2130969422,
            2130969433,
            2130969603,
            2130969604,
            2130969671,
            2130969683,
            2130969694,
            2130969709,
            2130970063,
            2130970065
    };
    public static final int[] idListz2 = new int[] {
            2130969344,
            2130969855
    };
    public static final int[] idListA2 = new int[] {
            16842931,
            2130969356,
            2130969357,
            2130969358,
            2130969407,
            2130969420,
            2130969421
    };
    public static final int[] idListB2 = new int[] {
            2130968665,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968972,
            2130968974,
            2130968975,
            2130968976,
            2130969536
    };
    public static final int[] idListC2 = new int[] {
            2130968650,
            2130968651,
            2130968703,
            2130968851,
            2130969066,
            2130969205,
            2130969827,
            2130969992
    };
    /**
     * A one-entry table holding 2130969081, the id that idListK keeps at position 3 and idListA at
     * position 12. Only index 0 is valid here.
     */
    public static final int[] idListD2 = new int[] {
            2130969081
    };
    public static final int[] idListE2 = new int[] {
            2130968841,
            2130969081,
            2130969128,
            2130969129,
            2130969218,
            2130969796,
            2130969809
    };
    public static final int[] idListF2 = new int[] {
            2130968709,
            2130968710
    };
    /**
     * 17 entries starting with 16842766, which also opens idListO3, idListX4, idListb7 and
     * idListo8 and is at position 1 of idListY4. Positions 12 to 14 hold 2130969731, 2130969768
     * and 2130969776, the trio that also sits together in idListS0, idListt3 and idListn4.
     */
    public static final int[] idListI2 = new int[] {
            16842766,
            2130968685,
            2130968686,
            2130968724,
            2130969081,
            2130969099,
            2130969143,
            2130969144,
            2130969218,
            2130969232,
            2130969527,
            2130969704,
            2130969731,
            2130969768,
            2130969776,
            2130969796,
            2130970091
    };
    /**
     * One entry, equal to position 0 of idListF2 but without its second id, 2130968710. An index
     * of 1 that works on idListF2 overruns this array.
     */
    public static final int[] idListJ2 = new int[] {
            2130968709
    };
    public static final int[] idListL2 = new int[] {
            2130969332,
            2130969441
    };
    /**
     * Seven consecutive ids from 2130969190 to 2130969196. Because there are no gaps, position k
     * holds 2130969190 + k; for example, position 4 holds 2130969194.
     */
    public static final int[] idListM2 = new int[] {
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196
    };
    public static final int[] idListN2 = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969188,
            2130969197,
            2130969198,
            2130969199,
            2130970072
    };
    public static final int[] idListO2 = new int[] {
            16843017,
            16843264,
            2130969202
    };
    public static final int[] idListS2 = new int[] {
            16842755,
            16842960,
            16842961
    };
    /**
     * The ids of idListS2 without its middle entry, 16842960, so 16842961 is at position 2 in
     * idListS2 and at position 1 here.
     */
    public static final int[] idListT2 = new int[] {
            16842755,
            16842961
    };
    public static final int[] idListU2 = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] idListV2 = new int[] {
            16843173,
            16844052
    };
    public static final int[] idListW2 = new int[] {
            2130968633,
            2130968721,
            2130968743,
            2130968939,
            2130968963,
            2130969247,
            2130969248,
            2130969249,
            2130969251,
            2130969652,
            2130969734,
            2130969735,
            2130969736,
            2130970109
    };
    /**
     * These seven ids reappear at positions 14 to 20 of idListq0, in the same order: idListX2[0]
     * and idListq0[14] are both 2130969464, and idListX2[6] and idListq0[20] are both 2130969660.
     */
    public static final int[] idListX2 = new int[] {
            2130969464,
            2130969465,
            2130969466,
            2130969654,
            2130969656,
            2130969657,
            2130969660
    };
    /**
     * 19 entries. Positions 1 to 11, 16843552 through 16843840, are the first eleven entries of
     * idListN9 shifted one place lower, so 16843770 is at position 10 here and at position 9 in
     * idListN9.
     */
    public static final int[] idListY2 = new int[] {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968966,
            2130969203,
            2130969603,
            2130969605,
            2130970061,
            2130970063,
            2130970065
    };
    /**
     * 21 entries that match idListb3 at positions 0 to 15. From position 16 this array holds
     * 2130970111 to 2130970115 while idListb3 holds 2130970110 to 2130970114, so 2130970111 is at
     * 16 here but at 17 there, and 2130970110 exists only in idListb3.
     */
    public static final int[] idListZ2 = new int[] {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968966,
            2130969203,
            2130969603,
            2130969605,
            2130970063,
            2130970065,
            2130970111,
            2130970112,
            2130970113,
            2130970114,
            2130970115
    };
    public static final int[] idLista3 = new int[] {
            2130968966,
            2130969061,
            2130969203,
            2130969342,
            2130969605,
            2130969671,
            2130969674,
            2130969675,
            2130969676,
            2130969677,
            2130969820,
            2130970063
    };
    /**
     * Same length as idListZ2 (21) and sharing its first sixteen entries. Its last id, 2130970114,
     * is at position 20 here and at position 19 in idListZ2.
     */
    public static final int[] idListb3 = new int[] {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968966,
            2130969203,
            2130969603,
            2130969605,
            2130970063,
            2130970065,
            2130970110,
            2130970111,
            2130970112,
            2130970113,
            2130970114
    };
    public static final int[] idListc3 = new int[] {
            2130969203,
            2130969605,
            2130969606,
            2130969607,
            2130969623,
            2130969625,
            2130969626,
            2130970068,
            2130970069,
            2130970070,
            2130970104,
            2130970105,
            2130970106
    };
    /**
     * 76 entries. Its first value, 16842948, also opens idListv2, idListw2, idListy2 and idListt6
     * and is the only entry of idListS9. At 76 entries it is long enough for idxA9 to idxG9 (65 to
     * 71).
     */
    public static final int[] idListd3 = new int[] {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968706,
            2130968707,
            2130968708,
            2130968781,
            2130968919,
            2130968920,
            2130969208,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969370,
            2130969371,
            2130969372,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969408,
            2130969409,
            2130969413,
            2130969414,
            2130969415,
            2130969416,
            2130969417,
            2130969418,
            2130969419,
            2130969422,
            2130969433,
            2130969526,
            2130969531,
            2130969537,
            2130969541
    };
    /**
     * Nine entries whose second id, 16842948, is position 0 of idListd3 and idListS9, so the same
     * id sits one place later here.
     */
    public static final int[] idListe3 = new int[] {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130969046,
            2130969054,
            2130969532,
            2130969795
    };
    public static final int[] idListf3 = new int[] {
            16842931,
            16842996,
            16842997,
            16843137
    };
    public static final int[] idListg3 = new int[] {
            2130969275,
            2130969280
    };
    public static final int[] idListj3 = new int[] {
            16843436,
            16843437
    };
    public static final int[] idListk3 = new int[] {
            2130968678,
            2130968679,
            2130968680,
            2130968681
    };
    /**
     * Six consecutive ids from 2130969477 to 2130969482. With no gaps, position k holds 2130969477
     * + k; the last, at position 5, is 2130969482.
     */
    public static final int[] idListl3 = new int[] {
            2130969477,
            2130969478,
            2130969479,
            2130969480,
            2130969481,
            2130969482
    };
    public static final int[] idListm3 = new int[] {
            16843296,
            16843916,
            2130969813,
            2130969814,
            2130969815,
            2130969816
    };
    /**
     * 22 ids at positions 0 to 21. 2130969731, 2130969768 and 2130969776 sit next to each other
     * here, as they do in idListS0 and idListI2.
     */
    public static final int[] idListt3 = new int[] {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968685,
            2130968686,
            2130968949,
            2130969081,
            2130969233,
            2130969235,
            2130969236,
            2130969237,
            2130969239,
            2130969240,
            2130969731,
            2130969768,
            2130969776,
            2130969858,
            2130969859,
            2130970035
    };
    public static final int[] idListO3 = new int[] {
            16842766,
            2130968786,
            2130969763,
            2130969819
    };
    public static final int[] idListT3 = new int[] {
            16843277,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130969618,
            2130969714,
            2130970127,
            2130970128,
            2130970129
    };
    public static final int[] idListc4 = new int[] {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969313,
            2130969325,
            2130969326,
            2130969333,
            2130969334,
            2130969338
    };
    public static final int[] idListn4 = new int[] {
            16843237,
            2130968765,
            2130968788,
            2130968790,
            2130968791,
            2130968792,
            2130968793,
            2130969731,
            2130969768,
            2130969776,
            2130969849,
            2130969858,
            2130969859
    };
    /**
     * 11 entries whose positions 0 and 1 (16843015, 2130968750) match idListu2. At position 2,
     * idListu2 has 2130968760 and this array has 2130968752. Its last id, 2130970093 at position
     * 10, is the single entry of idListu7.
     */
    public static final int[] idListo4 = new int[] {
            16843015,
            2130968750,
            2130968752,
            2130968754,
            2130968755,
            2130968760,
            2130968780,
            2130968795,
            2130969100,
            2130969107,
            2130970093
    };
    public static final int[] idListz4 = new int[] {
            2130969850,
            2130969851
    };
    public static final int[] idListA4 = new int[] {
            2130969047,
            2130969052,
            2130969053,
            2130969055,
            2130969350
    };
    public static final int[] idListB4 = new int[] {
            2130968760,
            2130970093
    };
    /**
     * Two ids, 2130969768 and 2130969776, that also sit side by side in larger arrays such as
     * idListq0 (positions 21 and 22), idListS0, idListI2, idListC5 and idListo8. Those copies are
     * independent, so changing the pair here does not reach them.
     */
    public static final int[] idListE4 = new int[] {
            2130969768,
            2130969776
    };
    /**
     * Six ids in two runs of three consecutive values: 2130969995 to 2130969997 at positions 0 to
     * 2, and 2130970054 to 2130970056 at positions 3 to 5.
     */
    public static final int[] idListH4 = new int[] {
            2130969995,
            2130969996,
            2130969997,
            2130970054,
            2130970055,
            2130970056
    };
    /**
     * Three ids whose last two, 16844159 and 2130969440, are also the last two of idListM4. The
     * arrays differ only at position 0: 16843958 here, 16842804 there.
     */
    public static final int[] idListI4 = new int[] {
            16843958,
            16844159,
            2130969440
    };
    public static final int[] idListM4 = new int[] {
            16842804,
            16844159,
            2130969440
    };
    public static final int[] idListQ4 = new int[] {
            2130968829,
            2130969343
    };
    public static final int[] idListR4 = new int[] {
            2130969460,
            2130969462,
            2130969612,
            2130969868,
            2130970018
    };
    /**
     * Six ids, five of which reappear in idListY4 at other positions. 16843156 is at position 2
     * here but at 4 in idListY4, and idListY4 has 16843233 where this array ends with 16843232.
     */
    public static final int[] idListX4 = new int[] {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * 23 entries: thirteen below 16843400, followed by ten above 2130968500.
     */
    public static final int[] idListY4 = new int[] {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968594,
            2130968614,
            2130968616,
            2130968632,
            2130968923,
            2130969239,
            2130969240,
            2130969621,
            2130969789,
            2130970043
    };
    public static final int[] idListZ4 = new int[] {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969703,
            2130969860
    };
    public static final int[] idLista5 = new int[] {
            2130969542,
            2130969543,
            2130969544,
            2130969545,
            2130969546,
            2130969547
    };
    public static final int[] idListb5 = new int[] {
            2130968635,
            2130968638,
            2130969061,
            2130969602,
            2130969604,
            2130969671,
            2130969707,
            2130969708,
            2130969709,
            2130970063
    };
    public static final int[] idListc5 = new int[] {
            2130969624,
            2130969627
    };
    public static final int[] idListd5 = new int[] {
            2130968648,
            2130968965,
            2130969352,
            2130969563,
            2130969603,
            2130969797
    };
    public static final int[] idListe5 = new int[] {
            2130968994,
            2130969353
    };
    public static final int[] idListf5 = new int[] {
            2130969922,
            2130969923,
            2130969924
    };
    public static final int[] idListg5 = new int[] {
            16843093,
            16843097,
            16843173,
            2130969463,
            2130969768
    };
    /**
     * 14 ids. 2130969338 is at position 11 here and also closes idListc4 at position 9.
     */
    public static final int[] idListm5 = new int[] {
            2130968685,
            2130969081,
            2130969311,
            2130969312,
            2130969317,
            2130969318,
            2130969322,
            2130969323,
            2130969324,
            2130969336,
            2130969337,
            2130969338,
            2130969348,
            2130969533
    };
    public static final int[] idListB5 = new int[] {
            2130969211,
            2130969320,
            2130969535,
            2130969654,
            2130969660
    };
    /**
     * 35 entries, with the last id, 2130970044, at position 34. idxB1 (34) reads that last id,
     * idxC1 (35) is already one past the end, and larger values overrun it further.
     */
    public static final int[] idListC5 = new int[] {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968727,
            2130969052,
            2130969053,
            2130969072,
            2130969081,
            2130969211,
            2130969312,
            2130969314,
            2130969316,
            2130969317,
            2130969318,
            2130969319,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969335,
            2130969338,
            2130969339,
            2130969533,
            2130969768,
            2130969776,
            2130969861,
            2130969862,
            2130969863,
            2130969864,
            2130970044
    };
    public static final int[] idListk6 = new int[] {
            2130968826,
            2130969921
    };
    public static final int[] idListl6 = new int[] {
            2130968666,
            2130969058,
            2130969059,
            2130969060,
            2130969439,
            2130969522,
            2130969530,
            2130969608,
            2130969616,
            2130969629,
            2130969733,
            2130969831,
            2130969832,
            2130969833,
            2130969834,
            2130969835,
            2130970045,
            2130970046,
            2130970047
    };
    public static final int[] idListm6 = new int[] {
            16843126,
            16843465,
            2130969651
    };
    public static final int[] idListn6 = new int[] {
            2130969846
    };
    public static final int[] idListo6 = new int[] {
            16842972,
            16843551,
            2130969395,
            2130969603,
            2130970107
    };
    /**
     * One entry, 2130969505, which sits at position 1 of idListN1. An index written for idListN1
     * does not carry over to this array.
     */
    public static final int[] idListp6 = new int[] {
            2130969505
    };
    public static final int[] idListr6 = new int[] {
            2130969539,
            2130970099
    };
    public static final int[] idLists6 = new int[] {
            2130969653,
            2130969659
    };
    /**
     * 12 entries. Three ids below 16843000 come first, followed by the consecutive run 2130969145
     * to 2130969149 at positions 3 to 7.
     */
    public static final int[] idListt6 = new int[] {
            16842948,
            16842987,
            16842993,
            2130969145,
            2130969146,
            2130969147,
            2130969148,
            2130969149,
            2130969354,
            2130969730,
            2130969826,
            2130969837
    };
    public static final int[] idListu6 = new int[] {
            2130969306
    };
    public static final int[] idListw6 = new int[] {
            2130968716
    };
    public static final int[] idListy6 = new int[] {
            16842804,
            16843087,
            16843088,
            2130968998,
            2130969000,
            2130969081,
            2130969201,
            2130969219,
            2130969612,
            2130969858,
            2130969859,
            2130970016
    };
    /**
     * 27 entries at positions 0 to 26. The first seven are below 16843400, and the rest are
     * larger.
     */
    public static final int[] idListz6 = new int[] {
            16842804,
            16842970,
            16843039,
            16843087,
            16843088,
            16843296,
            16843364,
            2130968636,
            2130968637,
            2130968668,
            2130968831,
            2130968913,
            2130968999,
            2130969207,
            2130969211,
            2130969219,
            2130969241,
            2130969351,
            2130969710,
            2130969711,
            2130969750,
            2130969751,
            2130969753,
            2130969865,
            2130969875,
            2130970092,
            2130970108
    };
    /**
     * Ten ids from 2130968944 to 2130968954 with 2130968949 absent. Position k holds 2130968944 +
     * k only up to position 4; from position 5, which holds 2130968950, the offset is k + 1.
     */
    public static final int[] idListA6 = new int[] {
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954
    };
    /**
     * 11 entries: the seven consecutive ids 2130968930 to 2130968936 at positions 0 to 6, then
     * four more. idListQ0 holds five of those seven, at positions 8 to 12.
     */
    public static final int[] idListL6 = new int[] {
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130969768,
            2130969776,
            2130969858,
            2130969859
    };
    /**
     * Eight entries whose first five match positions 0 to 4 of idListq0. After that, idListq0
     * continues with 2130968712 and this array with 2130968943.
     */
    public static final int[] idListV6 = new int[] {
            16843039,
            16843040,
            16843840,
            2130968685,
            2130968711,
            2130968943,
            2130969768,
            2130969776
    };
    /**
     * 25 entries at positions 0 to 24. 2130970050, which idListc0 holds at position 6, is at
     * position 21 here.
     */
    public static final int[] idListb7 = new int[] {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969209,
            2130969210,
            2130969346,
            2130969347,
            2130969540,
            2130969993,
            2130969994,
            2130969998,
            2130969999,
            2130970000,
            2130970004,
            2130970005,
            2130970006,
            2130970010,
            2130970011,
            2130970012,
            2130970050,
            2130970051,
            2130970052,
            2130970057
    };
    public static final int[] idListc7 = new int[] {
            2130969822,
            2130969823,
            2130969824
    };
    /**
     * Ten entries whose last two, at positions 8 and 9, are the pair that forms idListE4.
     */
    public static final int[] idListd7 = new int[] {
            16843039,
            2130968615,
            2130968639,
            2130968682,
            2130968685,
            2130968686,
            2130969081,
            2130969523,
            2130969768,
            2130969776
    };
    public static final int[] idListo7 = new int[] {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969697
    };
    public static final int[] idListp7 = new int[] {
            16842960,
            2130968921
    };
    /**
     * Same six ids in the same order as idListH; see there for why the two copies must be edited
     * together.
     */
    public static final int[] idListq7 = new int[] {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    public static final int[] idListr7 = new int[] {
            16843161
    };
    public static final int[] idLists7 = new int[] {
            2130969001
    };
    /**
     * 14 entries. The first three are below 16843100, and the third, 16843074, is also position 0
     * of idListBB.
     */
    public static final int[] idListt7 = new int[] {
            16843044,
            16843045,
            16843074,
            2130969798,
            2130969830,
            2130969881,
            2130969882,
            2130969884,
            2130970001,
            2130970002,
            2130970003,
            2130970049,
            2130970059,
            2130970060
    };
    /**
     * A single id, 2130970093, which is also the last entry of idListo4 (position 10) and of
     * idListB4 (position 1).
     */
    public static final int[] idListu7 = new int[] {
            2130970093
    };
    public static final int[] idListv7 = new int[] {
            16842754,
            16842994,
            16843087
    };
    /**
     * 27 ids ascending from 2130969885 to 2130969920, with gaps such as 2130969886 and 2130969888.
     * A position therefore cannot be found by subtracting the first id from a target id:
     * 2130969889 sits at position 2, not 4.
     */
    public static final int[] idListw7 = new int[] {
            2130969885,
            2130969887,
            2130969889,
            2130969890,
            2130969891,
            2130969892,
            2130969893,
            2130969894,
            2130969895,
            2130969896,
            2130969897,
            2130969898,
            2130969901,
            2130969902,
            2130969903,
            2130969904,
            2130969905,
            2130969906,
            2130969907,
            2130969908,
            2130969909,
            2130969910,
            2130969914,
            2130969915,
            2130969917,
            2130969919,
            2130969920
    };
    /**
     * 16 entries: the first twelve are below 16844200, and the last four are above 2130969100.
     */
    public static final int[] idListY7 = new int[] {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969189,
            2130969198,
            2130969925,
            2130969981
    };
    public static final int[] idListm8 = new int[] {
            2130969976
    };
    /**
     * 72 entries at positions 0 to 71, exactly reaching the top values of idxA9 to idxG9 (65 to
     * 71). Position 65 holds 2130969842, position 71 holds the final 2130969874, and position 62
     * holds 2130969839.
     */
    public static final int[] idListo8 = new int[] {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968732,
            2130968733,
            2130968734,
            2130968735,
            2130968736,
            2130968737,
            2130968738,
            2130968739,
            2130968740,
            2130968741,
            2130968742,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969108,
            2130969109,
            2130969112,
            2130969213,
            2130969214,
            2130969215,
            2130969216,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969666,
            2130969667,
            2130969668,
            2130969669,
            2130969670,
            2130969686,
            2130969687,
            2130969688,
            2130969699,
            2130969700,
            2130969701,
            2130969768,
            2130969776,
            2130969839,
            2130969840,
            2130969841,
            2130969842,
            2130969843,
            2130969844,
            2130969845,
            2130969872,
            2130969873,
            2130969874
    };
    public static final int[] idListH9 = new int[] {
            16842804,
            2130969097,
            2130969098
    };
    /**
     * 30 entries. Positions 5 to 10 hold 2130968924 to 2130968929, the same six consecutive ids
     * that idListA keeps at positions 3 to 8.
     */
    public static final int[] idListL9 = new int[] {
            16842927,
            16843072,
            2130968751,
            2130968839,
            2130968840,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130969459,
            2130969461,
            2130969524,
            2130969533,
            2130969610,
            2130969611,
            2130969697,
            2130969867,
            2130969869,
            2130969870,
            2130970017,
            2130970022,
            2130970023,
            2130970024,
            2130970025,
            2130970026,
            2130970027,
            2130970029,
            2130970030
    };
    /**
     * Eight entries, with a single id above 2130000000 at the last position, 7.
     */
    public static final int[] idListM9 = new int[] {
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968685
    };
    /**
     * 12 entries. The last, 2130970061, is at position 11 here and at position 16 in idListY2.
     */
    public static final int[] idListN9 = new int[] {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130970061
    };
    /**
     * 11 entries at positions 0 to 10. Only the first, 16842960, is below 2130000000.
     */
    public static final int[] idListO9 = new int[] {
            16842960,
            2130968674,
            2130968917,
            2130968918,
            2130969076,
            2130969353,
            2130969600,
            2130969671,
            2130969838,
            2130970062,
            2130970064
    };
    public static final int[] idListP9 = new int[] {
            2130968921,
            2130969723,
            2130969724,
            2130969725,
            2130969726
    };
    public static final int[] idListQ9 = new int[] {
            16842752,
            16842970,
            2130969655,
            2130969658,
            2130969991
    };
    public static final int[] idListR9 = new int[] {
            16842964,
            2130968685,
            2130968686
    };
    /**
     * A single id, 16842948, which is also position 0 of idListv2, idListw2, idListy2, idListd3
     * and idListt6 and position 1 of idListe3. Here only index 0 is valid.
     */
    public static final int[] idListS9 = new int[] {
            16842948
    };
    /**
     * Three ascending ids, so positions 0 to 2 are valid, and idxy's 2 reads the final entry,
     * 16842995.
     */
    public static final int[] idListT9 = new int[] {
            16842960,
            16842994,
            16842995
    };
}
