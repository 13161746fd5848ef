package com.renvaza.file;

import com.renvaza.base.config.ApplicationConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scans the whole com.renvaza root so beans from shared modules load, not just those under
 * com.renvaza.file.
 */
@ComponentScan(value = "com.renvaza")
@EnableFeignClients
@EnableDiscoveryClient
@SpringBootApplication(scanBasePackageClasses = {ApplicationConfig.class})
public class FileServiceStarter {
    public static void main(String[] args) {
        SpringApplication.run(FileServiceStarter.class, args);
    }
}
