/*
 * Single-method callback that receives one string through report.
 */
package max;

public interface StringCallback
{
    void report(String s);
}
