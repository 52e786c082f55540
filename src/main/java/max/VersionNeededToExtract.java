/*
 * Pairs four extraction-version constants with the integer codes held in code.
 */
package max;

public enum VersionNeededToExtract {
  DEFAULT(10),
  DEFLATE_COMPRESSED(20),
  ZIP_64_FORMAT(45),
  AES_ENCRYPTED(51);

  public int code;

  VersionNeededToExtract(int i) {
    this.code = i;
  }
}
