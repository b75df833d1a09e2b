package com.dorratra.rave.utils;

import com.dorratra.isengard.postoffice.PostOfficeHub;

/**
 * Registers the ChangeDetector's class loader with the messaging hub, so that the hub can read the
 * ChangeDetector's message objects.
 */
public final class IsengardClassloaderRegistrator {

  private IsengardClassloaderRegistrator() {
  }

  public static void setClassloaderOnHub(PostOfficeHub hub) {
    hub.addClassLoader(IsengardClassloaderRegistrator.class.getClassLoader());
  }

}
