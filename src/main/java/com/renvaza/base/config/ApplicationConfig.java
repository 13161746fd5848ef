package com.renvaza.base.config;

import org.springframework.context.annotation.Configuration;

/**
 * 公共配置，启动类从此包开始扫描
 */
@Configuration
public class ApplicationConfig {
}
