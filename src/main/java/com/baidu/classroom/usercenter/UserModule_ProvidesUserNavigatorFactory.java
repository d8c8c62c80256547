/*
 * Dagger factory that obtains the UserCenterNavigator from UserModule and refuses a null result,
 * because the provider method is not marked @Nullable.
 */
package com.baidu.classroom.usercenter;

import dagger.internal.Factory;

public final class UserModule_ProvidesUserNavigatorFactory implements Factory<com.evrira.doyao.skeleton.account.UserCenterNavigator> {
  private final UserModule module;

  public UserModule_ProvidesUserNavigatorFactory(UserModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public com.evrira.doyao.skeleton.account.UserCenterNavigator get() {  
    // Each call asks the module again, and providesUserNavigator builds a new UserCenterNavigator
    // every time; reusing one instance is left to whatever holds this factory.
    com.evrira.doyao.skeleton.account.UserCenterNavigator provided = module.providesUserNavigator();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<com.evrira.doyao.skeleton.account.UserCenterNavigator> create(UserModule module) {  
    return new UserModule_ProvidesUserNavigatorFactory(module);
  }
}
