/*
 * Pairs the constants ONE and TWO with the integer codes 1 and 2.
 */
package max;

public enum Cardinality {
  ONE(1),
  TWO(2);

  public int code;

  Cardinality(int i) {
    this.code = i;
  }
}
