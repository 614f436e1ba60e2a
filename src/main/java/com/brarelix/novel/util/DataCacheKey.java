/*
 * Implements a Glide cache key made of two other keys; equality, hash code and disk-cache digest
 * each depend on both, in sourceKey-then-signature order.
 */
package com.brarelix.novel.util;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * Cache key combining a source key with a signature.
 */
final class DataCacheKey implements com.bumptech.glide.load.Key {
  private final com.bumptech.glide.load.Key sourceKey;
  private final com.bumptech.glide.load.Key signature;

  DataCacheKey(com.bumptech.glide.load.Key sourceKey, com.bumptech.glide.load.Key signature) {
    this.sourceKey = sourceKey;
    this.signature = signature;
  }

  com.bumptech.glide.load.Key getSourceKey() {
    return sourceKey;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof DataCacheKey) {
      DataCacheKey other = (DataCacheKey) o;
      // Both keys must be non-null, since equals and hashCode call them directly.
      return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, source hash 2 and signature hash 5 give 2 * 31 + 5 = 67.
    return sourceKey.hashCode() * 31 + signature.hashCode();
  }

  @Override
  public String toString() {
    return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature=" + signature + '}';
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // The source key goes into the digest before the signature; swapping the two calls would
    // change every disk cache key.
    sourceKey.updateDiskCacheKey(messageDigest);
    signature.updateDiskCacheKey(messageDigest);
  }
}
