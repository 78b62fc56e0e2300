package com.alranix.trunk.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，SplashActivity 通过 PushManager.initialize 启动
 */
public class MyGTPushService extends PushService {
}
