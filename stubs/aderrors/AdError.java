// Stand-in for the banner ad SDK's error; no ad network is reached here.
package aderrors;

public class AdError {
}
